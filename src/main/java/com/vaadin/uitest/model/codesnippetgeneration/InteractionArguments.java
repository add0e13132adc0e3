/*
 * A mutable holder that pairs an Interaction with a negation flag and the string arguments for it.
 */
package com.vaadin.uitest.model.codesnippetgeneration;

/**
 * Contains the arguments that will be taken by the interaction.
 */
public class InteractionArguments {

	private Interaction interaction;
	/**
	 * Stays false unless setNegative(true) is called.
	 */
	private boolean negative;
	private String[] args;

	public Interaction getInteraction() {
		return interaction;
	}

	public void setInteraction(Interaction interaction) {
		this.interaction = interaction;
	}

	public boolean isNegative() {
		return negative;
	}

	public void setNegative(boolean negative) {
		this.negative = negative;
	}

	public String[] getArgs() {
		return args;
	}

	/**
	 * Because this is varargs, setArgs("a", "b") stores a two-element array, and setArgs() with no
	 * arguments stores an empty array rather than null.
	 */
	public void setArgs(String... args) {
		this.args = args;
	}
}
