/*
 * Static lookups over the database DAOs from AppUtils.getDatabaseHelper(), each turning a
 * SQLException into a fallback value instead of throwing: -1 for ids, a "kind:id" label for names,
 * or whatever images were gathered for lists. The image getters fill blank captions with the
 * capitalised name of the owning entity, feature or state. That name is looked up at most once per
 * call and shared by every image in that call. Feature images fall back to the images of the
 * feature's states when the feature has none of its own.
 */
package app.content;

import app.resources.FeatureIds;

import app.util.AppUtils;

import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.model.EntityImage;
import com.belbeza.lucid.mobile.core.model.FeatureImage;
import com.belbeza.lucid.mobile.core.model.Image;
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.model.StateImage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class EntityHelper {

    /**
     * Returns the first id the DAO lists for the path, or -1 when the list is empty or the query
     * throws.
     */
    public static int findEntityIdByFactSheetPath(String factSheetPath) {
        try {
            List<Integer> entities = AppUtils.getDatabaseHelper().getEntityDao().getEntityIdsByFactSheetPath(factSheetPath);
            if (AppUtils.isNotEmpty(entities)) {
                // Duplicates are only logged; the first id in the DAO's order wins.
                if (entities.size() > 1) Timber.w("multiple entities with factsheet path: %s ", factSheetPath);
                return entities.get(0);
            }
        } catch (SQLException e) { /* fall through to default */ }
        return -1;    // invalid id
    }

    public static String toSlug(String name) {
        // Drops every character that is neither a word character nor whitespace, then turns each
        // whitespace character into "_" and lowercases: "Acacia dealbata (L.)" gives
        // "acacia_dealbata_l". Null input returns null.
        if (name != null) return name.replaceAll("[^\\w\\s]", "")
                .replaceAll("[\\s]", "_").toLowerCase();
        else return name;
    }

    /**
     * Appends the other name in brackets when present: name "X" with other name "Y" gives "X (Y)".
     */
    public static String formatEntityName(Entity entity) {
        StringBuilder name = new StringBuilder(entity.getName());
        if (entity.hasOtherName()) {
            name.append(" (");
            name.append(entity.getOtherName());
            name.append(")");
        }
        return name.toString();
    }


    public static String getEntityName(int entityId) {
        try {
            return AppUtils.getDatabaseHelper().getEntityDao().getEntityName(entityId);
        } catch (SQLException e) {
            // The fallback label keeps a caller's text readable when the lookup fails, for example
            // "entity:42".
            return "entity:" + entityId;
        }
    }

    /**
     * Unlike getEntityName, this also falls back to "entity:<id>" when no entity row exists, and
     * it includes the other name.
     */
    public static String getEntityLabel(int entityId) {
        try {
            Entity entity = AppUtils.getDatabaseHelper().getEntityDao().getEntity(entityId);
            if (entity != null) return EntityHelper.formatEntityName(entity);
            else return "entity:" + entityId;
        } catch (SQLException e) {
            return "entity:" + entityId;
        }
    }


    public static String getFeatureName(int featureId) {
        try {
            return AppUtils.getDatabaseHelper().getFeatureDao().getFeatureName(featureId);
        } catch (SQLException e) {
            return "feature:" + featureId;
        }
    }

    public static String getStateName(int stateId) {
        try {
            return AppUtils.getDatabaseHelper().getStateDao().getStateName(stateId);
        } catch (SQLException e) {
            return "state:" + stateId;
        }
    }

    public static String getSubsetName(int subsetId) {
        try {
            return AppUtils.getDatabaseHelper().getSubsetDao().getSubsetName(subsetId);
        } catch (SQLException e) {
            return "subset:" + subsetId;
        }
    }

    /**
     * -1 is the same "no id" value that findEntityIdByFactSheetPath returns.
     */
    public static int getFeatureIdForState(int stateId) {
        try {
            return AppUtils.getDatabaseHelper().getStateDao().getFeatureId(stateId);
        } catch (SQLException e) {
            return -1;
        }
    }


    public static List<Image> getEntityImages(int entityId) {
        List<Image> images = new ArrayList<>();
        try {
            // Stays null until the first blank caption, so the name query runs only when some
            // image needs it.
            String baseCaption = null;
            for( EntityImage entityImage : AppUtils.getDatabaseHelper().getEntityImageDao().getImagesForEntity(entityId)) {
                if (app.input.util.AppUtils.isBlank(entityImage.getCaption())) {
                    if (baseCaption == null) {
                        baseCaption = AppUtils.capitalize(getEntityName(entityId));
                        // Only entity captions are italicised; feature and state captions stay
                        // plain.
                        if (AppUtils.getBooleanResource(FeatureIds.italicise_names))
                            baseCaption = ItalicFormatter.italicise(baseCaption);
                    }
                    // The image object returned by the DAO is modified in place before it is
                    // added.
                    entityImage.setCaption(baseCaption);
                }
                images.add(entityImage);
            }
        } catch (SQLException e) {
            // An exception mid-loop keeps the images already added, so callers may get a partial
            // or empty list.
            Timber.e(e, "Exception: %s", e.getMessage());
        }
        return images;
    }


    public static List<Image> getFeatureImages(int featureId) {
        List<Image> images = new ArrayList<>();
        try {
            // The hasImages flag decides which source is used; the state images are never mixed
            // with the feature's own images.
            if (AppUtils.getDatabaseHelper().getFeatureDao().hasImages(featureId)) {
                String baseCaption = null;
                for (FeatureImage featureImage : AppUtils.getDatabaseHelper().getFeatureImageDao().getImagesForFeature(featureId)) {
                    if (app.input.util.AppUtils.isBlank(featureImage.getCaption())) {
                        if (baseCaption == null) baseCaption = AppUtils.capitalize(getFeatureName(featureId));
                        featureImage.setCaption(baseCaption);
                    }
                    images.add(featureImage);
                }
            } else {
                // if the feature has no images, use the images of its states
                for(State state : AppUtils.getDatabaseHelper().getStateDao().getStatesForFeature(featureId)) {
                    // Each state's images carry that state's own name as their default caption,
                    // not the feature name.
                    images.addAll(getStateImages(state.getId()));
                }
            }
        } catch (SQLException e) {
            Timber.e(e, "Exception: %s", e.getMessage());
        }
        return images;
    }

    public static List<Image> getStateImages(int stateId) {
        List<Image> images = new ArrayList<>();
        try {
            String baseCaption = null;
            for( StateImage stateImage : AppUtils.getDatabaseHelper().getStateImageDao().getImagesForState(stateId)) {
                if (app.input.util.AppUtils.isBlank(stateImage.getCaption())) {
                    if (baseCaption == null) baseCaption = AppUtils.capitalize(getStateName(stateId));
                    stateImage.setCaption(baseCaption);
                }
                images.add(stateImage);
            }
        } catch (SQLException e) {
            Timber.e(e, "Exception: %s", e.getMessage());
        }
        return images;
    }

    /**
     * Results are concatenated in the order of stateIds; a failing state contributes nothing, and
     * the remaining states are still read.
     */
    public static List<Image> getStateImagesForStates(List<Integer> stateIds) {
        List<Image> allStateImages = new ArrayList<>();
        for(int stateId : stateIds) {
            allStateImages.addAll(getStateImages(stateId));
        }
        return allStateImages;
    }
}
