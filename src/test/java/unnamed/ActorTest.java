package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * MapRenderer hands each figure its state every frame: the animation runs on until the state,
 * direction or sheet changes, and a looping sequence restarts while any other turns back.
 */
public class ActorTest {

    @Test
    public void repeatedStateKeepsTheAnimationRunning() {
        Actor actor = new Actor(null, 10, (byte) 0, (byte) 0, null);
        actor.setSequence(new int[]{0, 1, 2, 3, 5, 6});
        actor.setState((byte) 1, (byte) 2, null, 10, false);
        actor.next();
        actor.next();
        actor.setState((byte) 1, (byte) 2, null, 10, true);
        assertEquals(2, actor.index);
        actor.setState((byte) 3, (byte) 2, null, 10, true);
        assertEquals(0, actor.index);
    }

    @Test
    public void loopingSequenceRestartsOthersTurnBack() {
        Actor actor = new Actor(null, 10, (byte) 0, (byte) 0, null);
        actor.setSequence(new int[]{4, 5, 6});
        actor.wrap = 1;
        actor.next();
        actor.next();
        actor.next();
        assertEquals(0, actor.index);
        actor.wrap = 0;
        actor.next();
        actor.next();
        actor.next();
        assertEquals(1, actor.index);
    }
}
