/*
 * Realm module grouping authors, quotes, volumes and categories into one schema that holds none of
 * the state classes.
 */
package velroren.cryptograms.data;

import velroren.cryptograms.data.models.Author;
import velroren.cryptograms.data.models.QCategory;
import velroren.cryptograms.data.models.Quote;
import velroren.cryptograms.data.models.Volume;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {
        Author.class, Quote.class, Volume.class, QCategory.class
})
public final class VolumeModule {}
