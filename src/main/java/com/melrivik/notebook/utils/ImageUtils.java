package com.melrivik.notebook.utils;

public class ImageUtils {

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The size at which an image fits into an area, keeping its aspect ratio. An image that
     * already fits keeps its own size; a larger one is scaled down, e.g. 800x400 in a 400x400 area
     * gives 400x200.
     */
    public static ImageSize getShowSize(int areaWidth, int areaHeight, int imageWidth, int imageHeight) {
        if (imageWidth <= areaWidth && imageHeight <= areaHeight) {
            return new ImageSize(imageWidth, imageHeight);
        }
        float scale = Math.min((float) areaWidth / imageWidth, (float) areaHeight / imageHeight);
        return new ImageSize((int) (imageWidth * scale), (int) (imageHeight * scale));
    }
}
