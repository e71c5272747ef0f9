package com.solbevia.ugmate.network;

/**
 * The base of the data that the network parsers hand back.
 */
public class SimoResponseData {
}
