/*
 * Checks the canvas's own rules without a phone. Each test starts from a canvas built in setup
 * with empty results and trophies, a 112-slot fixture list, an in-memory record store and a filled
 * CRC table. Each test then drives one rule (frame decoding, palette tinting, save and load,
 * league ranking, season cups, the trophy list) and reads the fields back directly. The save tests
 * depend on saveState and loadState sharing the record store opened in setup.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;

/**
 * Rules of the canvas: frame data decoding, palette tinting, the saved game and the league. The
 * canvas is built without its constructor (that needs a running phone); the test fills in the
 * fields these rules use. Without a phone the record store keeps its table in memory only.
 */
public class GameScreenTest {
    /** The first round's fixtures: slot p holds team p's match. */
    private static final int[][] ROUND = {{0, 5}, {1, 6}, {2, 7}, {4, 3}, {4, 3}, {0, 5}, {1, 6}, {2, 7}};
    private GameScreen screen;

    @Before
    public void freshSeason() throws Exception {
        // allocateInstance builds the GameScreen without running any constructor, so every field
        // the tests touch must be assigned below.
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field f = unsafeClass.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        screen = (GameScreen) unsafeClass.getMethod("allocateInstance", Class.class).invoke(f.get(null), GameScreen.class);
        // Slot i is filled with ROUND[i % 8]; slot 13, for example, holds {0, 5}, so every block
        // of eight slots repeats the same pairings.
        screen.fixtures = new int[112][];
        for (int i = 0; i < screen.fixtures.length; i++) {
            screen.fixtures[i] = ROUND[i % 8];
        }
        screen.clearResults();
        screen.trophies = new int[10][2];
        screen.stats = new int[8][4];
        screen.playerColors = new int[2];
        screen.choices = new int[2][2];
        screen.seasonNumber = 1;
        screen.difficulties = new byte[2];
        // hintsPending is private and set by reflection; all three flags start true, so the hint
        // test can see one flip.
        Field hintsPending = GameScreen.class.getDeclaredField("hintsPending");
        hintsPending.setAccessible(true);
        hintsPending.set(screen, new boolean[]{true, true, true});
        screen.recordStore = RecordStore2.open((byte) 0);
        screen.crcTable = new long[256];
        // recolorPng uses this table to rewrite the palette chunk's CRC.
        screen.buildCrcTable();
        screen.setSeasonMode(true);
    }

    @Test
    public void decodeStructureReadsCountBytesAndSignedWords() {
        // The asserts follow this shape: 2 outer entries; the first holds 1 entry of 2 lists. The
        // first list has 2 words, 0x7FFF and 0xFFFE, read as signed 16-bit (32767 and -2), and the
        // second list has 0 words. The second outer entry has 0 entries.
        int[][][][] data = GameScreen.decodeStructure(new byte[]{2, 1, 2, 2, 0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE, 0, 0});
        assertEquals(2, data.length);
        assertArrayEquals(new int[]{0x7FFF, -2}, data[0][0][0]);
        assertEquals(0, data[0][0][1].length);
        assertEquals(0, data[1].length);
    }

    @Test
    public void recolorPngTintsGreyEntriesAndRewritesCrc() {
        // length 6, "PLTE", grey 55, red, CRC placeholder
        byte[] png = {0, 0, 0, 6, 80, 76, 84, 69, 55, 55, 55, (byte) 200, 0, 0, 0, 0, 0, 0};
        // The tint 0xC86420 has channels 200, 100 and 32. The grey entry 55 comes out as half of
        // each, while the non-grey entry 200, 0, 0 stays unchanged.
        screen.recolorPng(png, screen.crcTable, 0xC86420);
        assertArrayEquals(new byte[]{100, 50, 16, (byte) 200, 0, 0}, java.util.Arrays.copyOfRange(png, 8, 14));
        CRC32 crc = new CRC32();
        // The PNG CRC covers the chunk type and data, bytes 4 to 13, and is stored big-endian in
        // bytes 14 to 17.
        crc.update(png, 4, 10);
        long stored = (png[14] & 255L) << 24 | (png[15] & 255) << 16 | (png[16] & 255) << 8 | png[17] & 255;
        assertEquals(crc.getValue(), stored);
    }

    @Test
    public void loadStateRestoresWhatSaveStateWrote() {
        screen.setSelection(4, 0);
        screen.setChoice(2, 1);
        screen.setMusicOn(true);
        screen.seasonNumber = 3;
        screen.saveState();
        // Each saved value is changed after saving, so only loadState can bring it back.
        screen.setSelection(0, 0);
        screen.setChoice(0, 1);
        screen.seasonNumber = 1;
        screen.musicOn = false;
        screen.setSeasonMode(false);
        screen.loadState();
        screen.setSeasonMode(true);
        assertEquals(3, screen.seasonNumber);
        assertTrue(screen.musicOn);
        assertEquals(4, screen.getSelection()[0]);
        assertEquals(2, screen.getChoices()[1]);
    }

    /** Slot p of every round holds team p's match; both slots of a match get its result. */
    private void result(int slotA, int slotB, int home, int away) {
        screen.results[slotA] = new int[]{home, away};
        screen.results[slotB] = new int[]{home, away};
    }

    @Test
    public void rankTeamsSortsByPointsThenGoalDifferenceThenTeam() {
        result(0, 5, 2, 0);  // 0 beats 5
        result(1, 6, 1, 1);  // 1 and 6 draw
        result(2, 7, 0, 3);  // 7 beats 2
        int[][] ranks = screen.rankTeams();
        int[] order = new int[8];
        for (int i = 0; i < 8; i++) {
            order[i] = ranks[i][0];
        }
        // Teams 7 and 0 both won, but 7 comes first on its larger goal difference (3 against 2).
        // The drawing teams 1 and 6 follow, then the unplayed teams 3 and 4 in team order, then
        // the losers 5 and 2.
        assertArrayEquals(new int[]{7, 0, 1, 6, 3, 4, 5, 2}, order);
        assertArrayEquals(new int[]{7, 1, 1, 0, 0, 3, 3}, ranks[0]);
        assertArrayEquals(new int[]{1, 1, 0, 1, 0, 1, 0}, ranks[2]);
    }

    @Test
    public void finishSeasonGivesCupsOnlyForThePlayersOwnRecords() {
        result(0, 5, 1, 0);  // 0 beats 5 by one
        result(2, 7, 0, 3);  // 7 leads with the best goal difference
        screen.score = 9000;
        screen.finishSeason();
        // Team 0 is the player's side; team 7 tops the table, so only one cup is given and the
        // second trophy slot stays empty.
        assertArrayEquals(new int[]{screen.seasonNumber, 2}, screen.trophies[0]);
        assertEquals(0, screen.trophies[1][0]);
    }

    @Test
    public void finishSeasonGivesTableAndGoalDifferenceCupsToTheLeader() {
        result(0, 5, 4, 0);
        screen.score = 0;
        screen.finishSeason();
        // A 4-0 win puts team 0 top on both points and goal difference, so kinds 0 and 1 are given
        // in that order.
        assertArrayEquals(new int[]{screen.seasonNumber, 0}, screen.trophies[0]);
        assertArrayEquals(new int[]{screen.seasonNumber, 1}, screen.trophies[1]);
    }

    @Test
    public void awardTrophyDropsTheOldestWhenFull() {
        for (int round = 1; round <= 11; round++) {
            screen.awardTrophy(round, round % 3);
        }
        assertEquals(10, screen.trophies.length);
        // Eleven awards go into ten slots, so round 1 is dropped. Slot 0 now holds round 2 (kind 2
        // % 3 = 2), and slot 9 holds round 11 (kind 11 % 3 = 2).
        assertArrayEquals(new int[]{2, 2}, screen.trophies[0]);
        assertArrayEquals(new int[]{11, 2}, screen.trophies[9]);
    }

    @Test
    public void hintFlagsWrittenByTheMatchAreTheSavedOnes() {
        assertTrue(screen.getHintsPending()[0]);
        // Writing into the array that getHintsPending returns changes what saveState stores, as
        // the reload below shows.
        screen.getHintsPending()[0] = false;
        screen.saveState();
        screen.loadState();
        assertFalse(screen.getHintsPending()[0]);
        assertTrue(screen.getHintsPending()[1]);
    }
}
