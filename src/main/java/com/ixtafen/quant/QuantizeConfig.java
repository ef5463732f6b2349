/*
 * Holds the settings of one quantization, built through the nested Builder. A setting left unset
 * keeps the Builder's default: mode 0, 256 colours and threshold 0. The fields are final and
 * package-private, so a built config never changes and is read directly by Quantizer, which uses
 * maxColors and clamps it to at least 1.
 */
package com.ixtafen.quant;

/**
 * Settings of a colour quantization: the algorithm mode, the most colours the result may keep and
 * the dithering threshold (0 for none).
 */
public class QuantizeConfig {

    final int mode;
    final int maxColors;
    final float threshold;

    private QuantizeConfig(int mode, int maxColors, float threshold) {
        this.mode = mode;
        this.maxColors = maxColors;
        this.threshold = threshold;
    }

    public static class Builder {
        private int mode;
        /**
         * The default used when setMaxColors is never called.
         */
        private int maxColors = 256;
        private float threshold;

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setMaxColors(int maxColors) {
            this.maxColors = maxColors;
            return this;
        }

        public Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public QuantizeConfig build() {
            return new QuantizeConfig(mode, maxColors, threshold);
        }
    }
}
