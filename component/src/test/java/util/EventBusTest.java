/*
 * Exercises EventBus with small listener and event types: each Ev appends its id to the receiving
 * Got's vector, so a listener's vector records the order of delivery. The tests cover ordered
 * delivery until removal, producer notices of listeners joining and leaving, refusal of listeners
 * for classes that are no EventBusEvent, and a listener leaving from another thread during a
 * dispatch. Delivery runs on the bus thread, so the assertions poll with short sleeps before
 * checking.
 */
package util;

import static org.junit.Assert.*;

import java.util.EventListener;
import java.util.Vector;

import org.junit.Test;

/** J87: the event bus. */
public class EventBusTest
{
    static class Ev extends EventBusEvent
    {
	Ev(int id) { super("test", id); }

	public void deliverEvent(EventListener l) { ((Got) l).got.addElement(String.valueOf(id)); }
    }

    static class Got implements EventListener
    {
	Vector got = new Vector();
    }

    static class Leaver extends Got
    {
	EventBus bus;
    }

    /** An event whose delivery makes a Leaver leave the bus on a thread of its own. */
    static class LeaveEv extends Ev
    {
	LeaveEv() { super(1); }

	public void deliverEvent(EventListener l)
	{
	    super.deliverEvent(l);
	    if (l instanceof Leaver) {
		final Leaver leaver = (Leaver) l;
		// The leave runs on its own thread and is joined, so this delivery returns only after
		// leaveBus has returned; the test then checks that the other listener still got the event.
		Thread t = new Thread() { public void run() { leaver.bus.leaveBus(leaver); } };
		t.start();
		try { t.join(); } catch (InterruptedException e) { }
	    }
	}
    }

    static class Producer implements EventBusProducer
    {
	Vector told = new Vector();

	public void eventListenerAdded(String bus, Class c, EventListener l) { told.addElement("added"); }

	public void eventListenerRemoved(String bus, Class c, EventListener l) { told.addElement("removed"); }
    }

    @Test
    public void joinedListenerGetsPostedEventsInOrderUntilRemoved()
	throws Exception
    {
	EventBus bus = EventBus.joinBus("J87");
	Producer p = new Producer();
	bus.addProducerFor(p, Ev.class);
	Got l = new Got();
	bus.addListenerFor(l, Ev.class);
	for (int i = 1; i <= 5; i++)
	    bus.postEvent(new Ev(i));
	// Delivery is asynchronous, so this polls up to 100 times at 20 ms, about two seconds in all.
	for (int t = 0; t < 100 && l.got.size() < 5; t++)
	    Thread.sleep(20);
	assertEquals("[1, 2, 3, 4, 5]", l.got.toString());
	// a removal takes effect on the bus thread before the next event
	bus.removeListenerFor(l, Ev.class);
	bus.postEvent(new Ev(6));
	for (int t = 0; t < 100 && p.told.size() < 2; t++)
	    Thread.sleep(20);
	// Once the producer has heard of the removal, the extra 50 ms gives any delivery of event 6
	// time to show up.
	Thread.sleep(50);
	assertEquals("[1, 2, 3, 4, 5]", l.got.toString());
	assertEquals("the producer is told of the join and the leave", "[added, removed]", p.told.toString());
	bus.leaveBus(l);
    }

    @Test
    public void listenerForAClassThatIsNoEventBusEventIsRefused()
    {
	EventBus bus = EventBus.joinBus("J87 refuse");
	Producer p = new Producer();
	bus.addProducerFor(p, java.awt.AWTEvent.class);
	bus.addProducerFor(p, Ev.class);
	bus.addListenerFor(new Got(), java.awt.AWTEvent.class);
	bus.addListenerFor(new Got(), Ev.class);
	assertEquals("only the EventBusEvent listener joins", 1, p.told.size());
    }

    @Test
    public void memberLeavingDuringADispatchLeavesTheOthersTheEvent()
	throws Exception
    {
	EventBus bus = EventBus.joinBus("J87 leave");
	Leaver leaver = new Leaver();
	leaver.bus = bus;
	Got other = new Got();
	bus.addListenerFor(leaver, LeaveEv.class);
	bus.addListenerFor(other, LeaveEv.class);
	bus.postEvent(new LeaveEv());
	for (int t = 0; t < 100 && other.got.size() < 1; t++)
	    Thread.sleep(20);
	assertEquals("[1]", other.got.toString());
    }
}
