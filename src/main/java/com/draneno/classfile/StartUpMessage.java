package com.draneno.classfile;

/**
 * The startupMessage block of the start-up reply; all values are "" when none was sent.
 */
public class StartUpMessage {
	public String title;
	public String message;
	public String must_update;
	public String go_to_link;

	public StartUpMessage(String title, String message, String must_update, String go_to_link) {
		this.title = title;
		this.message = message;
		this.must_update = must_update;
		this.go_to_link = go_to_link;
	}
}
