/*
 * Opens menu items 2, 3 and 4, whose pages are states 8, 16 and 18. Up keeps each page at 0, and
 * leaving returns to the menu, where down reaches the next item. Page 16 scrolls by keys and is
 * left by a tap, while the others are left by the left soft key. From page 8, fire opens nickname
 * entry in mode 4, and saving B returns to page 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PagesTest {

    @Test
    public void eachPageOpensScrollsAndGoesBackAndThePlayerPageEditsTheNickname() throws Exception {
        Game.toMenu();
        int[] items = {2, 3, 4};
        int[] pages = {8, 16, 18};
        for (int i = 0; i < items.length; i++) {
            Game.sync();
            GameData.menuSelection = items[i];
            Game.key(-5);
            assertEquals(pages[i], Game.state());
            Game.key(-1);
            assertEquals(0, GameData.subSelection);
            if (pages[i] == 16) {
                Game.key(-2);
                // Down then 8 give selection 2, and 30 more downs stop below 30, so the list is
                // bounded.
                Game.key(56);
                assertEquals(2, GameData.subSelection);
                for (int k = 0; k < 30; k++) {
                    Game.key(-2);
                }
                assertTrue(GameData.subSelection > 2 && GameData.subSelection < 30);
                // Game (225, 90), near the right edge, leaves page 16.
                Game.tap(225, 90);
            } else {
                Game.key(-6);
            }
            assertEquals(5, Game.state());
            Game.key(-2);
            // Down from the item just used selects the next one.
            assertEquals(items[i] + 1, GameData.menuSelection);
        }
        Game.sync();
        GameData.menuSelection = 2;
        Game.key(-5);
        Game.key(-5);
        assertEquals(20, Game.state());
        assertEquals(4, MenuScreen.entryMode);
        Game.key(-6);
        assertEquals(8, Game.state());
        Game.key(-5);
        Game.key(50);
        Game.key(50);
        Game.tap(120, 224);
        assertEquals(8, Game.state());
        assertEquals("B", GameData.nickname);
        assertEquals(1, GameData.getData(2));
    }
}
