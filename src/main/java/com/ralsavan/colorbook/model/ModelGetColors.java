/*
 * Builds the palettes from two parallel tables: NAMES[i] names the palette whose hex colours are
 * the row COLORS[i], and each colour is stored with its place in that row. Each call builds a new
 * list.
 */
package com.ralsavan.colorbook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The named palettes shown in the colour pager and the palette list.
 */
public class ModelGetColors {

    private static final String[] NAMES = {"Bright", "Pastel", "Warm", "Cool", "Earth"};

    /**
     * Rows differ in length (11, 10, 9, 10 and 12). The loop follows NAMES, so each name needs a
     * row here, and any extra row is ignored.
     */
    private static final String[][] COLORS = {
            {"#F02640", "#FF8C00", "#FFD700", "#32CD32", "#00A651", "#00BFFF", "#1E50DC", "#8A2BE2", "#FF69B4", "#000000", "#FFFFFF"},
            {"#FFB3BA", "#FFDFBA", "#FFFFBA", "#BAFFC9", "#BAE1FF", "#D7BAFF", "#FFC8E6", "#C8F0F0", "#F5E6CC", "#E0E0E0"},
            {"#8B0000", "#B22222", "#DC143C", "#FF4500", "#FF7F50", "#FFA07A", "#FFA500", "#F4C430", "#FFE4B5"},
            {"#000080", "#0047AB", "#4169E1", "#1E90FF", "#87CEEB", "#008080", "#20B2AA", "#40E0D0", "#7FFFD4", "#6A5ACD"},
            {"#3E2723", "#5D4037", "#8B4513", "#A0522D", "#CD853F", "#D2B48C", "#808000", "#556B2F", "#6B8E23", "#BDB76B", "#708090", "#A9A9A9"}
    };

    public static List<ModelColor> getallcolordata() {
        List<ModelColor> modelColors = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            ModelColor modelColor = new ModelColor();
            modelColor.name = NAMES[i];
            for (int j = 0; j < COLORS[i].length; j++) {
                ModelSetColor modelSetColor = new ModelSetColor();
                modelSetColor.color = COLORS[i][j];
                // index is the colour's place within its own palette, so the Pastel colour #FFDFBA
                // gets 1.
                modelSetColor.index = j;
                modelColor.getSetColors().add(modelSetColor);
            }
            modelColors.add(modelColor);
        }
        return modelColors;
    }
}
