/*
 * Answers a server's prompt message from a list of prompt and answer pairs set up in advance.
 * processReply looks up each prompt text in turn and builds an InteractiveResponse in the same
 * order. If any prompt has no answer, the whole reply fails.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PromptAnswers extends BaseTransferTask {
	private final List answers;
	private static final String PROMPT_PREFIX = decodeString(toXorChars(""));

	public PromptAnswers() {
		answers = new ArrayList ();
	}
	public PromptAnswers(PromptAnswers promptAnswers) {
		super (promptAnswers);
		// The copy gets its own list, so adding or removing answers on one object leaves the other
		// alone; the PromptAnswer entries themselves are shared.
		answers = new ArrayList (promptAnswers.answers);
	}
	public void addAnswer(String prompt, String answer) {
		answers.add (new PromptAnswer (prompt, answer));
	}
	public void removeAnswer(String prompt) {
		// List.remove drops only the first entry equal to a PromptAnswer made from the prompt and
		// an empty answer, so whether anything matches depends on PromptAnswer.equals.
		answers.remove (new PromptAnswer (prompt, ""));
	}
	public void clearAnswers() {
		answers.clear ();
	}
	@Override
	public Object clone() {
		return new PromptAnswers (this);
	}
	@Override
	protected TypedPacket processReply(PromptMessage promptMessage)
			throws IOException {
		TaggedText[] prompt = promptMessage.getPrompts ();
		List response = new ArrayList ();
		for (int i = 0; i < prompt.length; i++) {
			String promptText = prompt[i].getText ();
			String answer = findAnswer (promptText);
			if (answer == null)
				throw new ChainedIOException (PROMPT_PREFIX + promptText);
			response.add (answer);
		}
		return new InteractiveResponse ((String[]) response
				.toArray (new String[response.size ()]));
	}

	/**
	 * Scans in insertion order and returns the first match, so when two entries match a prompt the
	 * one added earlier wins; null means no entry matched.
	 */
	private String findAnswer(String promptText) {
		int answersCount = answers.size ();
		for (int i = 0; i < answersCount; i++) {
			PromptAnswer promptAnswer = (PromptAnswer) answers.get (i);
			if (promptAnswer.matches (promptText)) return promptAnswer.getAnswer ();
		}
		return null;
	}
	private static char[] toXorChars(final String s) {
		final char[] chars = s.toCharArray ();
		if (chars.length == 1) chars[0] ^= '\u0018';
		return chars;
	}

	private static String decodeString(final char[] chars) {
		char[] _chars = chars;
		for (int i = 0, length = _chars.length; i < length; i++) {
			switch (i % 5) {
				case 0:
					_chars[i] = (char) (_chars[i] ^ '\u0019');
					break;
				case 1:
					_chars[i] = (char) (_chars[i] ^ '9');
					break;
				case 2:
					_chars[i] = (char) (_chars[i] ^ 't');
					break;
				case 3:
					_chars[i] = (char) (_chars[i] ^ '#');
					break;
				default:
					_chars[i] = (char) (_chars[i] ^ '\u0018');
					break;
			}
		}
		return new String(_chars).intern();
	}
}
