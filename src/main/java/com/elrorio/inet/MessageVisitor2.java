/*
 * Sends incoming typed packets to the `ConnectionService` that owns this visitor. Replies, open
 * failures, open confirmations and request failures all go to the owner's `handleReply`. Channel
 * open requests and global requests have their own owner methods. Channel data is looked up in the
 * owner's channel map by id. `dispatch` is the entry point: it lets the packet choose the visitor
 * method through `accept`.
 */
package com.elrorio.inet;

public class MessageVisitor2
		implements MessageVisitor3 {
    // fields --------------------------------------------------------
    final ConnectionService owner;


    // initialization ------------------------------------------------
    protected MessageVisitor2(ConnectionService owner) {
        // The owner's `channels` map is read directly when messages are routed.
        this.owner = owner;
    }

    // operations ----------------------------------------------------
    public void dispatch(TypedPacket msg) {
        // Packets that are not `Encodable` are dropped quietly, with no error.
        if (!(msg instanceof Encodable))
            return;

        ((Encodable) msg).accept(this);
    }

    public void handleEmptyMessage(EmptyMessage message) {
        owner.handleReply(message);
    }

    public void handleChannelOpenFailure(ChannelOpenFailure message) {
        owner.handleReply(message);
    }

    public void handleChannelOpen(ChannelOpenRequest message) {
        owner.handleChannelOpen(message);
    }

    public void handleChannelOpenConfirmation(ChannelOpenConfirmation message) {
        owner.handleReply(message);
    }

    public void handleRequestFailure(RequestFailure message) {
        owner.handleReply(message);
    }

    public void routeToChannel(long channelId, TypedPacket message) {
        // Channels are keyed by boxed `Long` values, so the id must be boxed the same way to match
        // the map's keys.
        Channel channel = (Channel) owner.channels.get(
                new Long(channelId));

        // When no channel has the id, the message is dropped with no reply.
        if (channel != null)
            channel.receive(message);
    }

    public void handleGlobalRequest(GlobalRequest message) {
        owner.handleGlobalRequest(message);
    }
}
