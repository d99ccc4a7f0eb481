// Stand-in for Flutter's binary messenger reply.
package unnamed;

public interface ReplyCallback {
    void onReply(Object reply);
}
