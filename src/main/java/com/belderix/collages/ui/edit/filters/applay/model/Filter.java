/*
 * A named filter made of an ordered list of effects and linked to a FilterGroup. rotateLayers and
 * flipLayers walk the effects and change the layer orientation only of those whose rotatable value
 * is true. setDefaultRotation resets every non-null effect. A null list and null entries are
 * skipped by all of these. equals decides identity from the name, the number of effects, the group
 * id and the generated file path.
 */
package com.belderix.collages.ui.edit.filters.applay.model;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class Filter {
    private String name = "no name";

    private String filePathGenerated;
    private FilterGroup group;
    private List<Effect> effects = new ArrayList<Effect>();

    public Filter() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Steps one quarter turn backwards: NORMAL to 270, 270 to 180, 180 to 90, 90 to NORMAL. Any
     * other input, including null, yields null.
     */
    private Rotation getNextRotateable(final Rotation rotation) {
        return rotation == Rotation.NORMAL ? Rotation.ROTATION_270
                : rotation == Rotation.ROTATION_90 ? Rotation.NORMAL
                : rotation == Rotation.ROTATION_180 ? Rotation.ROTATION_90
                : rotation == Rotation.ROTATION_270 ? Rotation.ROTATION_180 : null;
    }

    public void rotateLayers() {
        if (effects != null) {
            for (final Effect effect : effects) {
                if (effect != null && effect.getRotatableValue()) {
                    effect.setLayerRotation(getNextRotateable(effect.getLayerRotation()));
                }
            }
        }
    }

    /**
     * needFlip true toggles the horizontal flag and false toggles the vertical flag. For example,
     * needFlip true on an effect at ROTATION_90 becomes false, so its vertical flag toggles.
     */
    public void flipLayers(boolean needFlip) {
        if (effects != null) {
            for (final Effect effect : effects) {
                if (effect != null && effect.getRotatableValue()) {
                    // At 90 or 270 degrees the layer's axes are swapped, so the choice is
                    // inverted for this effect only.
                    boolean flip = needFlip;
                    if (effect.getLayerRotation() == Rotation.ROTATION_90 ||
                            effect.getLayerRotation() == Rotation.ROTATION_270) {
                        if (!flip) {
                            flip = true;
                        } else {
                            flip = false;
                        }
                    }

                    if (flip) {
                        effect.setLayerFlipHorizontal(!effect.isLayerFlipHorizontal());
                    } else {
                        effect.setLayerFlipVertical(!effect.isLayerFlipVertical());
                    }
                }
            }
        }
    }

    public void setDefaultRotation() {
        if (effects != null) {
            for (final Effect effect : effects) {
                if (effect != null) {
                    effect.setDefaultRotation();
                }
            }
        }
    }

    public List<Effect> getEffects() {
        return effects;
    }

    public void setEffects(final List<Effect> effects) {
        this.effects = effects;
    }

    /**
     * @return the filePathGenerated
     */
    public String getFilePathGenerated() {
        return filePathGenerated;
    }

    /**
     * @param filePathGenerated the filePathGenerated to set
     */
    public void setFilePathGenerated(final String filePathGenerated) {
        this.filePathGenerated = filePathGenerated;
    }

    /**
     * @return the group
     */
    public FilterGroup getGroup() {
        return group;
    }

    /**
     * @param group the group to set
     */
    public void setGroup(final FilterGroup group) {
        this.group = group;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;

        if (o instanceof Filter) {
            final Filter filter = (Filter) o;
            // Names match when both are null, or when both are set and equal ignoring case.
            result = (filter.name != null || name == null);
            result = result && (filter.name == null || name != null);
            result = result && (name == null || name.equalsIgnoreCase(filter.name));

            result = result && (filter.effects == null || effects != null);
            result = result && (filter.effects != null || effects == null);

            // Only the lengths of the effect lists are compared, not the effects themselves.
            result = result && (effects == null || effects.size() == filter.effects.size());

            result = result && (filter.group == null || group != null);
            result = result && (filter.group != null || group == null);
            // Groups match when both are null or both have the same id. No other group field is
            // compared.
            result = result && (filter.group == null || filter.group.getId() == group.getId());

            result = result && (filter.filePathGenerated == null || filePathGenerated != null);
            result = result && (filter.filePathGenerated != null || filePathGenerated == null);
            // File paths are compared the same way as names: both null, or equal ignoring case.
            result = result && (filePathGenerated == null || filePathGenerated.equalsIgnoreCase(filter.filePathGenerated));

        }

        return result;
    }

    /**
     * Returns true at the first non-null rotatable effect. A null or empty list gives false.
     */
    public boolean isRotatable() {
        boolean result = false;

        if (effects != null) {
            for (final Effect effect : effects) {
                if (effect != null && effect.getRotatableValue()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The cover comes from the group, so a group must be set before this is called.
     */
    public String getCoverUrl() {
        return getGroup().getCoverUrl();
    }
}
