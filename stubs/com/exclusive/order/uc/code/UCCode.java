// Stand-in for the closed UCCode library's UCCode: builds the [UserCustom DeviceProfile] section
// of UserCustom.ini from the chosen options, with its own mapping of options to UE4 console
// variables (+CVars= lines, not yet encrypted).
package com.exclusive.order.uc.code;

import com.exclusive.order.uc.code.select.FrameRate;
import com.exclusive.order.uc.code.select.MSAA;
import com.exclusive.order.uc.code.select.Quality;
import com.exclusive.order.uc.code.select.Repair;
import com.exclusive.order.uc.code.select.Resolution;
import com.exclusive.order.uc.code.select.Shadow;
import com.exclusive.order.uc.code.select.SpecialEffects;
import com.exclusive.order.uc.code.select.Style;

/**
 * Collects the options of the custom-graphics screen; init() writes one or more +CVars= lines for
 * each option set and nothing for an option left unset (null).
 */
public class UCCode {

    /** r.MobileContentScaleFactor by Resolution ordinal (480P … 4K, then the fake 2K). */
    private static final String[] SCALE = {"0.75", "1.0", "1.5", "2.0", "3.0", "1.48"};
    /** t.MaxFPS by FrameRate ordinal. */
    private static final int[] MAX_FPS = {20, 25, 30, 40, 60, 90, 120};

    private Resolution resolution;
    private Quality quality;
    private FrameRate frameRate;
    private Style style;
    private MSAA msaa;
    private MSAA.Type msaaType;
    private MSAA.Multiple msaaMultiple;
    private MSAA.Total msaaTotal;
    private SpecialEffects specialEffects;
    private Shadow shadow;
    private Repair repair;

    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public void setQuality(Quality quality) {
        this.quality = quality;
    }

    public void setFrameRate(FrameRate frameRate) {
        this.frameRate = frameRate;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setMsaa(MSAA msaa) {
        this.msaa = msaa;
    }

    public void setMsaaType(MSAA.Type msaaType) {
        this.msaaType = msaaType;
    }

    public void setMsaaMultiple(MSAA.Multiple msaaMultiple) {
        this.msaaMultiple = msaaMultiple;
    }

    public void setMsaaTotal(MSAA.Total msaaTotal) {
        this.msaaTotal = msaaTotal;
    }

    public void setSpecialEffects(SpecialEffects specialEffects) {
        this.specialEffects = specialEffects;
    }

    public void setShadow(Shadow shadow) {
        this.shadow = shadow;
    }

    public void setRepair(Repair repair) {
        this.repair = repair;
    }

    /**
     * The section text: the header line, then the +CVars= lines in option order, separated by "\n"
     * with no trailing newline.
     */
    public String init() {
        StringBuilder text = new StringBuilder("[UserCustom DeviceProfile]");
        if (resolution != null) {
            add(text, "r.MobileContentScaleFactor=" + SCALE[resolution.ordinal()]);
        }
        if (quality != null) {
            add(text, "r.UserQualitySetting=" + quality.ordinal(),
                    "r.UserHDRSetting=" + (quality.compareTo(Quality.HDR) >= 0 ? 1 : 0));
        }
        if (frameRate != null) {
            // The same level the app writes as FPSLevel into Active.sav: option index + 2.
            add(text, "r.PUBGDeviceFPSDef=" + (frameRate.ordinal() + 2), "t.MaxFPS=" + MAX_FPS[frameRate.ordinal()]);
        }
        if (style != null) {
            add(text, "r.UserStyleSetting=" + style.ordinal());
        }
        if (msaa != null) {
            add(text, "r.PUBGMSAASupport=" + msaa.ordinal());
        }
        if (msaaType != null) {
            add(text, "r.DefaultFeature.AntiAliasing=" + msaaType.ordinal());
        }
        if (msaaMultiple != null) {
            add(text, "r.MSAACount=" + (1 << msaaMultiple.ordinal()));
        }
        if (msaaTotal != null) {
            add(text, "r.PostProcessAAQuality=" + msaaTotal.ordinal());
        }
        if (specialEffects != null) {
            add(text, "sg.EffectsQuality=" + specialEffects.ordinal());
        }
        if (shadow != null) {
            add(text, "r.ShadowQuality=" + shadow.ordinal() * 2, "r.Mobile.EnableDynamicShadow=" + shadow.ordinal());
        }
        if (repair != null) {
            // 修复1 … 修复10 lower the screen percentage from 100 to 55 in steps of 5.
            add(text, "r.ScreenPercentage=" + (100 - 5 * repair.ordinal()));
        }
        return text.toString();
    }

    private static void add(StringBuilder text, String... cvars) {
        for (String cvar : cvars) {
            text.append("\n+CVars=").append(cvar);
        }
    }
}
