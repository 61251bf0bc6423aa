import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class IntroTest {

    @Test
    public void theIntroLoadsThenShowsItsPagesAndTheInstructions() throws Exception {
        // A loop with no frame delay runs all loading steps before the intro's minimum time.
        MainCanvas.frameDelayMs = 0;
        Game.boot();
        MainCanvas.frameDelayMs = 100;
        assertEquals("[0, 1, 2, 24]", Game.introStates.toString());
        assertNotNull(GameDisplay.uiSprites);
        assertNotNull(GameDisplay.hudSprites);
        assertNotNull(GameDisplay.menuFont);
        assertNotNull(MainCanvas.spareImage);
        assertEquals(12, GameData.currentState);
    }
}
