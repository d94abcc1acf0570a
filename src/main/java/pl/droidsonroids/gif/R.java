package pl.droidsonroids.gif;

public final class R {

    // styleable attribute ids and their indices
    public static final class styleable {
        public static final int[] GifTextureView = {
                2130903275, 2130903307
        };
        /**
         * Each index is a position in the array above it, so both must change together.
         */
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;

        public static final int[] GifView = {
                2130903273
        };
        public static final int GifView_freezesAnimation = 0;
    }
}
