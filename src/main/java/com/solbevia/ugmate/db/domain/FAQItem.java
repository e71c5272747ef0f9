/*
 * Holds the four strings of one FAQ entry, each with a getter and a setter. The no-argument
 * constructor leaves all four null for the setters to fill, while the other constructor sets all
 * four at once.
 */
package com.solbevia.ugmate.db.domain;

/**
 * One FAQ entry: a question, its answer, its category and its search keywords.
 */
public class FAQItem {

	private String question;
	private String answer;
	private String cat;
	/**
	 * The keywords are kept as one string, not as a list.
	 */
	private String keywords;

	public FAQItem() {
	}

	public FAQItem(String question, String answer, String cat, String keywords) {
		this.question = question;
		this.answer = answer;
		this.cat = cat;
		this.keywords = keywords;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getCat() {
		return cat;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
}
