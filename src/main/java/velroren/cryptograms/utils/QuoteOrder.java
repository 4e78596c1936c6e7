package velroren.cryptograms.utils;

import velroren.cryptograms.data.models.Quote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The order in which a volume's quotes are offered: 0 as listed, 1 easiest first, 2 hardest first,
 * 3 random. Any other value keeps the listed order.
 */
public final class QuoteOrder {
    private QuoteOrder() {
    }

    /**
     * Returns a new list; the given one is left untouched. Sorting is stable, so quotes of equal
     * difficulty keep their listed order.
     */
    public static List<Quote> sortQuotes(List<Quote> quotes, int order) {
        List<Quote> sorted = new ArrayList<>(quotes);
        Comparator<Quote> byDifficulty = Comparator.comparingInt(Quote::getDifficulty);
        switch (order) {
            case 1:
                Collections.sort(sorted, byDifficulty);
                break;
            case 2:
                Collections.sort(sorted, byDifficulty.reversed());
                break;
            case 3:
                Collections.shuffle(sorted);
                break;
            default:
                break;
        }
        return sorted;
    }
}
