package com.solbevia.ugmate.tools;

/**
 * A mutable int, used by StackReader to hand back the offset that follows a read.
 */
public class StackInteger {

	private int value;

	public StackInteger(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
