package com.quatera.school.scene.farm.home;

/**
 * Answer of a floor or wallpaper preview (HomeScene.previewFloor / previewWallPaper). Each method
 * gets the previewed room shop id.
 */
public interface HomePreviewCallback {
    /**
     * The player chose to use the previewed item.
     */
    void onSuccess(int id);

    /**
     * The player left the preview; the room keeps its current floor and wallpaper.
     */
    void onCancel(int id);

    /**
     * The player chose to put the item into storage instead of using it.
     */
    void onStorage(int id);
}
