/*
 * Creates a Session on the first getSession call and returns that same instance on every later
 * call.
 */
package unnamed;

public final class SessionHolder implements Listener
{
    private Session session;
    public Listener listener;

    public final Session getSession() {
        if (session == null) {
            session = new Session();
        }

        return session;
    }
}
