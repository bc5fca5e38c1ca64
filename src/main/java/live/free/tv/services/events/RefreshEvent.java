/*
 * Empty marker class; receivers act on its type alone.
 */
package live.free.tv.services.events;

public class RefreshEvent {
}
