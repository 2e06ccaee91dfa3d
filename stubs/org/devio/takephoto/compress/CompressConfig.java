package org.devio.takephoto.compress;

import org.devio.takephoto.model.LubanOptions;

/**
 * Part of the TakePhoto replacement (see app.TakePhoto): how TakePhotoImpl compresses.
 */
public class CompressConfig {
    private final LubanOptions lubanOptions;
    // Whether the uncompressed files are kept.
    private boolean enableReserveRaw = true;

    private CompressConfig(LubanOptions lubanOptions) {
        this.lubanOptions = lubanOptions;
    }

    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig(options);
    }

    public CompressConfig enableReserveRaw(boolean enableReserveRaw) {
        this.enableReserveRaw = enableReserveRaw;
        return this;
    }

    public LubanOptions getLubanOptions() {
        return lubanOptions;
    }

    public boolean isEnableReserveRaw() {
        return enableReserveRaw;
    }
}
