package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.inet.model.ReplyCode;
import com.elrorio.inet.model.ReplyDigit;
import com.elrorio.inet.model.ReplyKind;
import com.elrorio.util.event.Event;

public class ApSessionFactory extends SessionFactory {
  @Override
  protected Message createMessage() {
    int counter = SessionFactoryState.counter;
    final DirectoryListing response = new DirectoryListing();
    // split the reply code into its three decimal digits
    response.setMetadata(new ReplyCode(
        ReplyKind.NUMERIC,
        new ReplyDigit(replyCode.intValue() / 100),
        new ReplyDigit((replyCode.intValue() / 10) % 10),
        new ReplyDigit(replyCode.intValue() % 10)));
    final ListingMessage message = new ListingMessage(source, response);
    if (Event.flag != 0) {
      counter++;
      SessionFactoryState.counter = counter;
    }
    return message;
  }
}
