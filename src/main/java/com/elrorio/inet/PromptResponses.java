package com.elrorio.inet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Interactive prompt response task.
 */
public class PromptResponses extends BaseTransferTask {

  private int index;
  private final List items;

  /**
   * Creates an empty list of user responses.
   */
  public PromptResponses() {
    items = new ArrayList();
  }

  /**
   * Creates a list of user responses from the specified list of responses.
   *
   * @param src the existing list of user responses.
   */
  public PromptResponses(PromptResponses src) {
    super(src);
    items = new ArrayList(src.items);
  }

  /**
   * Adds the specified response to this list.
   *
   * @param item user response to add.
   */
  public void addItem(String item) {
    items.add(item);
  }

  /**
   * Removes the response located at the specified index.
   *
   * @param item index of the response to remove.
   */
  public void removeItem(int item) {
    items.remove(item);
  }

  /**
   * Replaces the specified response.
   *
   * @param value new response value.
   * @param index index of the response to replace.
   */
  public void setItem(String value, int index) {
    items.set(index, value);
  }

  /**
   * Removes all responses from this list.
   */
  public void clear() {
    items.clear();
  }

  /**
   * Returns a clone of this object.
   *
   * @return clone of this object.
   */
  @Override
  public Object clone() {
    return new PromptResponses(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    index = 0;
  }

  @Override
  protected TypedPacket processReply(PromptMessage reply) throws IOException {
    TaggedText[] prompts = reply.getPrompts();
    ArrayList list = new ArrayList();
    for (int i = 0; i < prompts.length; i++, index++)
      list.add((String) items.get(index));
	return new InteractiveResponse((String[]) list.toArray(new String[list.size()]));
  }
}
