package com.velberia.cartoon.model;

/**
 * Marker ContentItem with no state of its own; ContentApi splices one into loaded pages.
 */
public class PlaceholderItem extends ContentItem {
}
