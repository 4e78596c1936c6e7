/*
 * Checks three parts of the puzzle model: that generated ciphers map A–Z onto itself with no
 * letter left in place; how a QuoteEditor fills, moves and frees guessed letters; and when a
 * PuzzleState counts a solve as fast. The entry test is one sequence, so each step relies on the
 * board the step before left.
 */
package velroren.cryptograms.data.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuoteEditorTest {

    /**
     * Joins getAt over every cell in order, so one assertion checks the whole board; here, cells
     * with no letter read as '|'.
     */
    private static String entries(QuoteHolder holder) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < holder.length(); i++) out.append(holder.getAt(i));
        return out.toString();
    }

    // generateCipher: a bijection of A-Z with no fixed point.
    @Test
    public void cipherIsAFixedPointFreeBijection() {
        // The cipher is random, so many draws make a repeated or fixed letter likely to show.
        for (int n = 0; n < 500; n++) {
            char[] cipher = QuoteEditor.generateCipher();
            // Exactly 26 distinct capitals means each letter appears once.
            assertEquals(26, new String(cipher).chars().filter(Character::isUpperCase).distinct().count());
            for (int i = 0; i < 26; i++) assertNotEquals('A' + i, cipher[i]);
        }
    }

    // Entry rules: fill every cell of a letter and move on, a used letter moves, overwrite and delete free it, D-pad, full/correct, Ø stays fixed.
    @Test
    public void entryRules() {
        StringBuilder freed = new StringBuilder();
        char[] cipher = QuoteEditor.generateCipher();
        QuoteEditor editor = new QuoteEditor(cipher, "Abba, cáb!");
        editor.setRenderCallback(new QuoteEditor.RenderCallback() {
            public void viewDeletedChar(char c) { freed.append(c); }

            public void viewRenderCell(int i) { }
        });
        assertTrue(editor.isEmpty());
        assertEquals(cipher[1], editor.cipherAt(1));
        assertEquals(',', editor.cipherAt(4));
        // Cell 7 is 'á', which counts with 'A' and 'a', making three cells.
        assertEquals(3, editor.frequencyAt(7));

        editor.enter(0, 'x');
        // X fills cells 0, 3 and 7, the whole A group, and the cursor moves to the next empty
        // cell, 1.
        assertEquals("X  X|| X |", entries(editor));
        assertEquals(1, editor.getActive());
        editor.enter(1, 'x');
        assertEquals(" XX ||  X|", entries(editor));
        assertEquals(3, editor.getActive());
        editor.enter(2, 'y');
        // Overwriting a cell reports the letter it held as freed.
        assertEquals("X", freed.toString());
        editor.delete(8);
        assertEquals("XY", freed.toString());
        assertTrue(editor.isEmpty());

        editor.setNextActive(4);
        // Cells 4 and 5 hold no letter, so the cursor skips to 6.
        assertEquals(6, editor.getActive());
        editor.setPreviousActive(5);
        assertEquals(3, editor.getActive());

        editor.enter(0, 'b');
        editor.enter(1, 'a');
        assertFalse(editor.isFull());
        editor.enter(6, 'c');
        assertTrue(editor.isFull());
        assertFalse(editor.isCorrect());
        editor.enter(0, 'a');
        editor.enter(1, 'b');
        assertTrue(editor.isFull() && editor.isCorrect());
        assertEquals("ABBA||CAB|", entries(editor));

        QuoteEditor nordic = new QuoteEditor(cipher, "Øy");
        // Ø is outside A–Z, so it has frequency 0, keeps its own cipher and takes no entry.
        assertEquals("0 Ø |", nordic.frequencyAt(0) + " " + nordic.cipherAt(0) + " " + entries(nordic).charAt(0));
    }

    // PuzzleState: fast only without hints and within the expert time.
    @Test
    public void fastTimeNeedsNoHintsAndAtMostTheAverage() {
        PuzzleState state = new PuzzleState(101, 60, 0);
        state.setFastTime(60);
        assertTrue(state.isFastTime());
        // A value equal to the 60 given counts as fast; one less does not.
        state.setFastTime(59);
        assertFalse(state.isFastTime());
        state.setHintCount(1);
        state.setFastTime(600);
        assertFalse(state.isFastTime());
    }
}
