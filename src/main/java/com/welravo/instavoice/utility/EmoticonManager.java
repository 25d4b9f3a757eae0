/*
 * Holds five packs of emoticons, each a pair of parallel lists of drawable ids and byte codes,
 * plus one map from code to drawable id, and uses them to show emoticon images inside text on
 * devices older than KitKat. One shared instance is built lazily by getInstance from the Context
 * stored earlier with setContext; its constructor reads the image sizes from resources and fills
 * the packs. Pickers read a pack by pack number and position through getCount, getIdAt and
 * getCode. Text goes the other way: emoticonPattern finds candidate codes, idByCode maps each to a
 * drawable, and the image is either set as an ImageSpan on editable text or appended piece by
 * piece to a TextView and cached on the bean.
 */
package com.welravo.instavoice.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lazily created singleton: callers get it through getInstance, and release clears it so the next
 * getInstance builds and registers everything again.
 */
public class EmoticonManager {
    /**
     * Public and unsynchronized, so calling getInstance from two threads at once can build two
     * instances; the later assignment is the one that stays.
     */
    public static EmoticonManager instance;

    /**
     * Shared by every instance and read by the image getters and by getInstance; it must be set
     * through setContext before the first getInstance, because the constructor reads resources
     * from it.
     */
    private static Context context;
    private FileLogger logger = null;
    // On KitKat and later the text is shown as is, without emoticon images
    public static boolean isModernSdk = false;
    /**
     * Finds candidate emoticon codes in text for addImageSpans and both setEmoticonText methods; a
     * match is shown as an image only if its bytes are also a key in idByCode.
     */
    public static Pattern emoticonPattern = Pattern.compile("", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    /**
     * Pixel size for emoticons in message text and in editable text; getDimension returns a float
     * that the constructor truncates, so 24.75 becomes 24.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * Pixel size for emoticons drawn by the BaseBean overload of setEmoticonText, filled the same
     * way as imageWidth and imageHeight.
     */
    public int chatGridWidth;
    public int chatGridHeight;
    public Handler handler = null;

    /**
     * Each pack is two parallel lists: the drawable id at position i belongs with the code at
     * position i, and the add methods append to both so the positions stay in step.
     */
    public List<Integer> packOneIds = new ArrayList<>();
    public List<byte[]> packOneCodes = new ArrayList<>();
    /**
     * Shared by all five packs and keyed by Arrays.toString of the code bytes, for example "[1,
     * 2]" for bytes 1 and 2, because arrays have identity equality and cannot serve as keys
     * directly; a code registered twice keeps the id registered last.
     */
    public Map<String, Integer> idByCode = new HashMap<>();
    public List<Integer> packTwoIds = new ArrayList<>();
    public List<byte[]> packTwoCodes = new ArrayList<>();
    public List<Integer> packThreeIds = new ArrayList<>();
    public List<byte[]> packThreeCodes = new ArrayList<>();
    public List<Integer> packFourIds = new ArrayList<>();
    public List<byte[]> packFourCodes = new ArrayList<>();
    public List<Integer> packFiveIds = new ArrayList<>();
    public List<byte[]> packFiveCodes = new ArrayList<>();

    /**
     * The constructor parameter shadows the static context field; the sizes are read through the
     * parameter, while the image getters later use the static field.
     */
    private EmoticonManager(Context context) {
        logger = new FileLogger();
        // The tag is set only when debug logging is on, which is also the only time logError is
        // called below.
        if (Engine.debugLog) {
            logger.setTag("Kglobals");

        }
        imageWidth = (int) context.getResources().getDimension(R.dimen.emot_img_width);
        imageHeight = (int) context.getResources().getDimension(R.dimen.emot_img_height);
        chatGridWidth = (int) context.getResources().getDimension(R.dimen.emot_img_chatgrid_width);
        chatGridHeight = (int) context.getResources().getDimension(R.dimen.emot_img_chatgrid_height);

        // Checked once per instance; every rendering method returns early on this flag, so on
        // newer devices none of the emoticon tables are read while rendering.
        isModernSdk = isKitKatOrLater();

        // Registration order sets each emoticon's position in its pack, which getIdAt and getCode
        // expose to pickers, and, because idByCode is shared, a later pack overwrites an earlier
        // pack's id for an equal code.
        registerPackOneEntries();
        registerPackTwoEntries();
        registerPackThreeEntries();
        registerPackFourEntries();
        registerPackFiveEntries();
    }

    /**
     * Appends to both pack-one lists together and indexes the code in idByCode; the other add
     * methods do the same for their own packs.
     */
    private void addPackOne(int id, byte[] codePoint) {
        packOneIds.add(id);
        packOneCodes.add(codePoint);
        idByCode.put(Arrays.toString(codePoint), id);
    }

    /**
     * Must run before the first getInstance; a new value does not change sizes already read by an
     * existing instance.
     */
    public static void setContext(Context context) {
        EmoticonManager.context = context;
    }

    /**
     * Builds a spanned image for the given drawable, sized for messages.
     */
    private CharSequence buildImageHtml(final int resId) {
        // The getter ignores the src key and always returns the cached drawable for resId, so the
        // value put into the src attribute plays no part in which image appears.
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String key) {
                final Drawable backGroundDrawable = BitmapCache.getIconDrawable(resId, context.getApplicationContext());
                // Bounds are set here because Html.fromHtml draws the drawable at whatever bounds
                // it carries; this method uses the message size.
                backGroundDrawable.setBounds(0, 0, imageWidth, imageHeight);
                return backGroundDrawable;
            }
        };
        // Html.fromHtml calls the image getter once for this single img tag, and the result is a
        // Spanned holding only that image.
        String html = "<img  src ='" + context.getResources().getDrawable(resId) + "'/>";
        return (Html.fromHtml(html, imageGetter, null));
    }

    /**
     * Same as addPackOne, for pack two.
     */
    private void addPackTwo(int id, byte[] codePoint) {
        packTwoIds.add(id);
        packTwoCodes.add(codePoint);
        idByCode.put(Arrays.toString(codePoint), id);
    }

    /**
     * Builds a spanned image for the given drawable, sized for the chat grid.
     */
    private CharSequence buildChatGridImageHtml(final int resId) {
        // Same getter as buildImageHtml except for the bounds, which come from the chat-grid size
        // so grid rows and message bodies can use different emoticon sizes.
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String key) {
                final Drawable backGroundDrawable = BitmapCache.getIconDrawable(resId, context.getApplicationContext());
                backGroundDrawable.setBounds(0, 0, chatGridWidth, chatGridHeight);
                return backGroundDrawable;
            }
        };
        String html = "<img  src ='" + context.getResources().getDrawable(resId) + "'/>";
        return (Html.fromHtml(html, imageGetter, null));
    }

    /**
     * Same as addPackOne, for pack three.
     */
    private void addPackThree(int id, byte[] codePoint) {
        packThreeIds.add(id);
        packThreeCodes.add(codePoint);
        idByCode.put(Arrays.toString(codePoint), id);
    }

    /**
     * Same as addPackOne, for pack four.
     */
    private void addPackFour(int id, byte[] codePoint) {
        packFourIds.add(id);
        packFourCodes.add(codePoint);
        idByCode.put(Arrays.toString(codePoint), id);
    }

    /**
     * Fills pack one; the call order here is the position order getIdAt and getCode report for
     * this pack.
     */
    private void registerPackOneEntries() {
        addPackOne(R.drawable.em_692, new byte[]{});
        addPackOne(R.drawable.em_644, new byte[]{});
        addPackOne(R.drawable.em_634, new byte[]{});
        addPackOne(R.drawable.em_635, new byte[]{});
        addPackOne(R.drawable.em_636, new byte[]{});
        addPackOne(R.drawable.em_637, new byte[]{});
        addPackOne(R.drawable.em_638, new byte[]{});
        addPackOne(R.drawable.em_639, new byte[]{});
        addPackOne(R.drawable.em_640, new byte[]{});
        addPackOne(R.drawable.em_641, new byte[]{});
        addPackOne(R.drawable.em_642, new byte[]{});
        addPackOne(R.drawable.em_643, new byte[]{});
        addPackOne(R.drawable.em_681, new byte[]{});
        addPackOne(R.drawable.em_650, new byte[]{});
        addPackOne(R.drawable.em_651, new byte[]{});
        addPackOne(R.drawable.em_678, new byte[]{});
        addPackOne(R.drawable.em_666, new byte[]{});
        addPackOne(R.drawable.em_22, new byte[]{});
        addPackOne(R.drawable.em_667, new byte[]{});
        addPackOne(R.drawable.em_668, new byte[]{});
        addPackOne(R.drawable.em_686, new byte[]{});
        addPackOne(R.drawable.em_680, new byte[]{});
        addPackOne(R.drawable.em_669, new byte[]{});
        addPackOne(R.drawable.em_670, new byte[]{});
        addPackOne(R.drawable.em_671, new byte[]{});
        addPackOne(R.drawable.em_672, new byte[]{});
        addPackOne(R.drawable.em_673, new byte[]{});
        addPackOne(R.drawable.em_674, new byte[]{});
        addPackOne(R.drawable.em_675, new byte[]{});
        addPackOne(R.drawable.em_682, new byte[]{});
        addPackOne(R.drawable.em_665, new byte[]{});
        addPackOne(R.drawable.em_683, new byte[]{});
        addPackOne(R.drawable.em_684, new byte[]{});
        addPackOne(R.drawable.em_685, new byte[]{});
        addPackOne(R.drawable.em_352, new byte[]{});
        addPackOne(R.drawable.em_353, new byte[]{});
        addPackOne(R.drawable.em_351, new byte[]{});
        addPackOne(R.drawable.em_795, new byte[]{});
        addPackOne(R.drawable.em_797, new byte[]{});
        addPackOne(R.drawable.em_796, new byte[]{});
        addPackOne(R.drawable.em_349, new byte[]{});
        addPackOne(R.drawable.em_17, new byte[]{});
        addPackOne(R.drawable.em_345, new byte[]{});
        addPackOne(R.drawable.em_346, new byte[]{});
        addPackOne(R.drawable.em_347, new byte[]{});
        addPackOne(R.drawable.em_348, new byte[]{});
        addPackOne(R.drawable.em_350, new byte[]{});
        addPackOne(R.drawable.em_354, new byte[]{});
        addPackOne(R.drawable.em_355, new byte[]{});


    }

    /**
     * Same as addPackOne, for pack five.
     */
    private void addPackFive(int id, byte[] codePoint) {
        packFiveIds.add(id);
        packFiveCodes.add(codePoint);
        idByCode.put(Arrays.toString(codePoint), id);
    }

    /**
     * Fills pack two in position order.
     */
    private void registerPackTwoEntries() {
        addPackTwo(R.drawable.em_298, new byte[]{});
        addPackTwo(R.drawable.em_285, new byte[]{});
        addPackTwo(R.drawable.em_326, new byte[]{});
        addPackTwo(R.drawable.em_277, new byte[]{});
        addPackTwo(R.drawable.em_278, new byte[]{});
        addPackTwo(R.drawable.em_322, new byte[]{});
        addPackTwo(R.drawable.em_334, new byte[]{});
        addPackTwo(R.drawable.em_311, new byte[]{});
        addPackTwo(R.drawable.em_284, new byte[]{});
        addPackTwo(R.drawable.em_325, new byte[]{});
        addPackTwo(R.drawable.em_296, new byte[]{});
        addPackTwo(R.drawable.em_297, new byte[]{});
        addPackTwo(R.drawable.em_312, new byte[]{});
        addPackTwo(R.drawable.em_313, new byte[]{});
        addPackTwo(R.drawable.em_314, new byte[]{});
        addPackTwo(R.drawable.em_315, new byte[]{});
        addPackTwo(R.drawable.em_292, new byte[]{});
        addPackTwo(R.drawable.em_294, new byte[]{});
        addPackTwo(R.drawable.em_293, new byte[]{});
        addPackTwo(R.drawable.em_335, new byte[]{});
        addPackTwo(R.drawable.em_280, new byte[]{});
        addPackTwo(R.drawable.em_279, new byte[]{});
        addPackTwo(R.drawable.em_122, new byte[]{});
        addPackTwo(R.drawable.em_123, new byte[]{});
        addPackTwo(R.drawable.em_124, new byte[]{});
        addPackTwo(R.drawable.em_125, new byte[]{});
        addPackTwo(R.drawable.em_126, new byte[]{});
        addPackTwo(R.drawable.em_127, new byte[]{});
        addPackTwo(R.drawable.em_128, new byte[]{});
        addPackTwo(R.drawable.em_129, new byte[]{});
        addPackTwo(R.drawable.em_136, new byte[]{});
        addPackTwo(R.drawable.em_137, new byte[]{});
        addPackTwo(R.drawable.em_130, new byte[]{});
        addPackTwo(R.drawable.em_134, new byte[]{});
        addPackTwo(R.drawable.em_135, new byte[]{});
        addPackTwo(R.drawable.em_113, new byte[]{});
        addPackTwo(R.drawable.em_84, new byte[]{});
        addPackTwo(R.drawable.em_85, new byte[]{});
        addPackTwo(R.drawable.em_116, new byte[]{});
        addPackTwo(R.drawable.em_105, new byte[]{});
        addPackTwo(R.drawable.em_106, new byte[]{});
        addPackTwo(R.drawable.em_107, new byte[]{});
        addPackTwo(R.drawable.em_108, new byte[]{});
        addPackTwo(R.drawable.em_109, new byte[]{});
        addPackTwo(R.drawable.em_110, new byte[]{});
        addPackTwo(R.drawable.em_111, new byte[]{});
        addPackTwo(R.drawable.em_112, new byte[]{});
        addPackTwo(R.drawable.em_102, new byte[]{});
        addPackTwo(R.drawable.em_103, new byte[]{});
        addPackTwo(R.drawable.em_101, new byte[]{});
        addPackTwo(R.drawable.em_104, new byte[]{});
    }

    /**
     * Fills pack three in position order.
     */
    private void registerPackThreeEntries() {
        addPackThree(R.drawable.em_175, new byte[]{});
        addPackThree(R.drawable.em_174, new byte[]{});
        addPackThree(R.drawable.em_177, new byte[]{});
        addPackThree(R.drawable.em_184, new byte[]{});
        addPackThree(R.drawable.em_178, new byte[]{});
        addPackThree(R.drawable.em_179, new byte[]{});
        addPackThree(R.drawable.em_180, new byte[]{});
        addPackThree(R.drawable.em_181, new byte[]{});
        addPackThree(R.drawable.em_182, new byte[]{});
        addPackThree(R.drawable.em_183, new byte[]{});
        addPackThree(R.drawable.em_187, new byte[]{});
        addPackThree(R.drawable.em_156, new byte[]{});
        addPackThree(R.drawable.em_167, new byte[]{});
        addPackThree(R.drawable.em_165, new byte[]{});
        addPackThree(R.drawable.em_157, new byte[]{});
        addPackThree(R.drawable.em_158, new byte[]{});
        addPackThree(R.drawable.em_159, new byte[]{});
        addPackThree(R.drawable.em_172, new byte[]{});
        addPackThree(R.drawable.em_171, new byte[]{});
        addPackThree(R.drawable.em_166, new byte[]{});
        addPackThree(R.drawable.em_164, new byte[]{});
        addPackThree(R.drawable.em_161, new byte[]{});
        addPackThree(R.drawable.em_162, new byte[]{});
        addPackThree(R.drawable.em_163, new byte[]{});
        addPackThree(R.drawable.em_186, new byte[]{});
        addPackThree(R.drawable.em_173, new byte[]{});
        addPackThree(R.drawable.em_170, new byte[]{});
        addPackThree(R.drawable.em_169, new byte[]{});
        addPackThree(R.drawable.em_160, new byte[]{});
        addPackThree(R.drawable.em_168, new byte[]{});
        addPackThree(R.drawable.em_148, new byte[]{});
        addPackThree(R.drawable.em_150, new byte[]{});
        addPackThree(R.drawable.em_151, new byte[]{});
        addPackThree(R.drawable.em_146, new byte[]{});
        addPackThree(R.drawable.em_147, new byte[]{});
        addPackThree(R.drawable.em_140, new byte[]{});
        addPackThree(R.drawable.em_141, new byte[]{});
        addPackThree(R.drawable.em_142, new byte[]{});
        addPackThree(R.drawable.em_143, new byte[]{});
        addPackThree(R.drawable.em_144, new byte[]{});
        addPackThree(R.drawable.em_145, new byte[]{});
        addPackThree(R.drawable.em_152, new byte[]{});
        addPackThree(R.drawable.em_153, new byte[]{});
        addPackThree(R.drawable.em_154, new byte[]{});
        addPackThree(R.drawable.em_155, new byte[]{});
        addPackThree(R.drawable.em_149, new byte[]{});
        addPackThree(R.drawable.em_121, new byte[]{});
    }

    /**
     * Fills pack four in position order.
     */
    private void registerPackFourEntries() {

        addPackFour(R.drawable.em_259, new byte[]{});
        addPackFour(R.drawable.em_260, new byte[]{});
        addPackFour(R.drawable.em_261, new byte[]{});
        addPackFour(R.drawable.em_262, new byte[]{});
        addPackFour(R.drawable.em_263, new byte[]{});
        addPackFour(R.drawable.em_264, new byte[]{});
        addPackFour(R.drawable.em_265, new byte[]{});
        addPackFour(R.drawable.em_266, new byte[]{});
        addPackFour(R.drawable.em_267, new byte[]{});
        addPackFour(R.drawable.em_268, new byte[]{});
        addPackFour(R.drawable.em_269, new byte[]{});
        addPackFour(R.drawable.em_808, new byte[]{});
        addPackFour(R.drawable.em_788, new byte[]{});
        addPackFour(R.drawable.em_789, new byte[]{});
        addPackFour(R.drawable.em_809, new byte[]{});
        addPackFour(R.drawable.em_274, new byte[]{});
        addPackFour(R.drawable.em_813, new byte[]{});
        addPackFour(R.drawable.em_272, new byte[]{});
        addPackFour(R.drawable.em_629, new byte[]{});
        addPackFour(R.drawable.em_630, new byte[]{});
        addPackFour(R.drawable.em_631, new byte[]{});
        addPackFour(R.drawable.em_632, new byte[]{});
        addPackFour(R.drawable.em_633, new byte[]{});
        addPackFour(R.drawable.em_805, new byte[]{});
        addPackFour(R.drawable.em_273, new byte[]{});
        addPackFour(R.drawable.em_411, new byte[]{});
        addPackFour(R.drawable.em_568, new byte[]{});
        addPackFour(R.drawable.em_779, new byte[]{});
        addPackFour(R.drawable.em_781, new byte[]{});
        addPackFour(R.drawable.em_780, new byte[]{});
        addPackFour(R.drawable.em_777, new byte[]{});
        addPackFour(R.drawable.em_778, new byte[]{});
        addPackFour(R.drawable.em_246, new byte[]{});
        addPackFour(R.drawable.em_220, new byte[]{});
        addPackFour(R.drawable.em_234, new byte[]{});
        addPackFour(R.drawable.em_236, new byte[]{});
        addPackFour(R.drawable.em_15, new byte[]{});
        addPackFour(R.drawable.em_790, new byte[]{});
        addPackFour(R.drawable.em_247, new byte[]{});
        addPackFour(R.drawable.em_14, new byte[]{});
        addPackFour(R.drawable.em_248, new byte[]{});
        addPackFour(R.drawable.em_249, new byte[]{});
        addPackFour(R.drawable.em_250, new byte[]{});
        addPackFour(R.drawable.em_251, new byte[]{});
        addPackFour(R.drawable.em_252, new byte[]{});
        addPackFour(R.drawable.em_253, new byte[]{});
        addPackFour(R.drawable.em_254, new byte[]{});
        addPackFour(R.drawable.em_255, new byte[]{});
        addPackFour(R.drawable.em_291, new byte[]{});
        addPackFour(R.drawable.em_256, new byte[]{});
        addPackFour(R.drawable.em_257, new byte[]{});
        addPackFour(R.drawable.em_258, new byte[]{});


    }

    /**
     * Fills pack five in position order.
     */
    private void registerPackFiveEntries() {
        addPackFive(R.drawable.em_762, new byte[]{});
        addPackFive(R.drawable.em_763, new byte[]{});
        addPackFive(R.drawable.em_764, new byte[]{});
        addPackFive(R.drawable.em_765, new byte[]{});
        addPackFive(R.drawable.em_26, new byte[]{});
        addPackFive(R.drawable.em_27, new byte[]{});
        addPackFive(R.drawable.em_30, new byte[]{});
        addPackFive(R.drawable.em_28, new byte[]{});
        addPackFive(R.drawable.em_449, new byte[]{});
        addPackFive(R.drawable.em_450, new byte[]{});
        addPackFive(R.drawable.em_559, new byte[]{});
        addPackFive(R.drawable.em_560, new byte[]{});
        addPackFive(R.drawable.em_561, new byte[]{});
        addPackFive(R.drawable.em_562, new byte[]{});
        addPackFive(R.drawable.em_563, new byte[]{});
        addPackFive(R.drawable.em_815, new byte[]{});
        addPackFive(R.drawable.em_521, new byte[]{});
        addPackFive(R.drawable.em_518, new byte[]{});
        addPackFive(R.drawable.em_519, new byte[]{});
        addPackFive(R.drawable.em_520, new byte[]{});
        addPackFive(R.drawable.em_773, new byte[]{});
        addPackFive(R.drawable.em_774, new byte[]{});
        addPackFive(R.drawable.em_776, new byte[]{});
        addPackFive(R.drawable.em_715, new byte[]{});
        addPackFive(R.drawable.em_435, new byte[]{});
        addPackFive(R.drawable.em_436, new byte[]{});
        addPackFive(R.drawable.em_439, new byte[]{});
        addPackFive(R.drawable.em_437, new byte[]{});
        addPackFive(R.drawable.em_564, new byte[]{});
        addPackFive(R.drawable.em_440, new byte[]{});
        addPackFive(R.drawable.em_443, new byte[]{});
        addPackFive(R.drawable.em_441, new byte[]{});
        addPackFive(R.drawable.em_446, new byte[]{});
        addPackFive(R.drawable.em_600, new byte[]{});
        addPackFive(R.drawable.em_612, new byte[]{});
        addPackFive(R.drawable.em_589, new byte[]{});
        addPackFive(R.drawable.em_601, new byte[]{});
        addPackFive(R.drawable.em_590, new byte[]{});
        addPackFive(R.drawable.em_602, new byte[]{});
        addPackFive(R.drawable.em_591, new byte[]{});
        addPackFive(R.drawable.em_603, new byte[]{});
        addPackFive(R.drawable.em_592, new byte[]{});
        addPackFive(R.drawable.em_13, new byte[]{});
        addPackFive(R.drawable.em_593, new byte[]{});
        addPackFive(R.drawable.em_605, new byte[]{});
        addPackFive(R.drawable.em_594, new byte[]{});
        addPackFive(R.drawable.em_606, new byte[]{});
        addPackFive(R.drawable.em_595, new byte[]{});
        addPackFive(R.drawable.em_607, new byte[]{});
        addPackFive(R.drawable.em_596, new byte[]{});
        addPackFive(R.drawable.em_608, new byte[]{});
        addPackFive(R.drawable.em_597, new byte[]{});
        addPackFive(R.drawable.em_609, new byte[]{});
        addPackFive(R.drawable.em_598, new byte[]{});
        addPackFive(R.drawable.em_610, new byte[]{});
        addPackFive(R.drawable.em_599, new byte[]{});
        addPackFive(R.drawable.em_611, new byte[]{});


    }

    /**
     * Whether the device runs Android 4.4 (KitKat) or later.
     */
    private static boolean isKitKatOrLater() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The first call builds the instance from the stored static context, so that context must
     * already be set; later calls return the same object until release clears it.
     */
    public static EmoticonManager getInstance() {
        if (null == instance) {
            instance = new EmoticonManager(EmoticonManager.context);
        }
        return instance;
    }

    /**
     * Packs are numbered 1 to 5; any other number falls through the switch and returns 0.
     */
    public int getCount(int pack) {
        int count = 0;
        switch (pack) {
            case 1:
                count = packOneIds.size();
                break;
            case 2:
                count = packTwoIds.size();
                break;
            case 3:
                count = packThreeIds.size();
                break;
            case 4:
                count = packFourIds.size();
                break;
            case 5:
                count = packFiveIds.size();
                break;
        }
        return count;
    }

    /**
     * Returns null for a negative index, an index past the end of the pack or a pack number
     * outside 1 to 5, and an empty string if decoding the stored bytes as UTF-8 throws.
     */
    public String getCode(int pack, int index) {
        String codeStr = null;
        if (index >= 0)
            try {
                switch (pack) {
                    case 1:
                        if (index < packOneCodes.size()) {
                            codeStr = new String(packOneCodes.get(index), "utf-8");
                        }
                        break;
                    case 2:
                        if (index < packTwoCodes.size()) {
                            codeStr = new String(packTwoCodes.get(index), "utf-8");
                        }
                        break;
                    case 3:
                        if (index < packThreeCodes.size()) {
                            codeStr = new String(packThreeCodes.get(index), "utf-8");
                        }
                        break;
                    case 4:
                        if (index < packFourCodes.size()) {
                            codeStr = new String(packFourCodes.get(index), "utf-8");
                        }
                        break;
                    case 5:
                        if (index < packFiveCodes.size()) {
                            codeStr = new String(packFiveCodes.get(index), "utf-8");
                        }
                        break;
                }

            } catch (Exception e) {
                codeStr = "";
            }
        return codeStr;
    }

    /**
     * Modifies <code>Spannable</code> by adding an <code>ImageSpan</code>
     * over each recognized emoticon.
     */
    public void addImageSpans(Spannable spannable, Context context) {

        // On newer devices the text keeps no image spans at all.
        if (isModernSdk) return;

        long time = System.currentTimeMillis();

        // An empty spannable is left unchanged and nothing is timed or printed.
        if (spannable.length() > 0) {

            String text = spannable.toString();
            // Matching runs on a plain String copy, while the spans are set on the original
            // spannable; the offsets stay valid because setting spans does not change the text.
            final Matcher matcher = EmoticonManager.emoticonPattern.matcher(text);
            int start = 0;
            int end = 0;
            // Iterate over all matches in the String text
            while (matcher.find()) {
                // Get the matching String, ie. search
                String match = matcher.group();

                // String.indexOf() will give you the start index
                start = text.indexOf(match, end);
                // Searching from the previous end keeps repeated codes apart: with a match at
                // offset 4 of length 2, start becomes 4 and end 6, so an identical later code is
                // found from offset 6 on rather than at 4 again.
                end = start + match.length();

                // A range that already carries an ImageSpan is skipped, so running this again over
                // the same text, as each addSmileys call does, does not stack images on earlier
                // ones.
                ImageSpan[] spans = spannable.getSpans(start, end, ImageSpan.class);
                if (spans != null && spans.length > 0) {
                    continue;
                }

                // The lookup key is built from the match's bytes in the same Arrays.toString form
                // used at registration; a match with no entry is left as plain text.
                Integer id = idByCode.get(Arrays.toString(match.getBytes()));
                if (id != null) {
                    Drawable dr = context.getResources().getDrawable(id);

                    dr.setBounds(0, 0, imageWidth, imageHeight);
                    // EXCLUSIVE_EXCLUSIVE keeps text typed right next to the emoticon out of its
                    // span.
                    spannable.setSpan(new ImageSpan(dr, ImageSpan.ALIGN_BOTTOM), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }


            }
            // Elapsed time is printed only when the text was not empty.
            time = System.currentTimeMillis() - time;
            System.out.println("paste::::::::::::::::::::::: time: " + time);
        }
    }


    /**
     * Chosen by overload resolution when the bean's declared type is BaseBean, for example for a
     * ConversationBean; it renders at chat-grid size and caches the result on the bean, while a
     * MessageBean-typed argument selects the overload below.
     */
    public void setEmoticonText(final TextView view, String sourceText, final Context context, BaseBean bean) {

        // On newer devices the source text is shown as is and nothing is cached on the bean.
        if (isModernSdk) {
            view.setText(sourceText);
            return;
        }
        MessageBean mh = null;
        ConversationBean cb = null;

        // A non-null cached text is reused without re-parsing, so a later change to sourceText is
        // not shown until the cached field is cleared; bean types other than these two are
        // rendered each time and never cached.
        if (bean != null) {
            if (bean instanceof MessageBean) {
                mh = (MessageBean) bean;
                if (mh.gridEmoticonText != null) {
                    view.setText(mh.gridEmoticonText);
                    return;
                }
            } else if (bean instanceof ConversationBean) {
                cb = (ConversationBean) bean;
                if (cb.preview != null) {
                    view.setText(cb.preview);
                    return;
                }
            }
        }
        if (shouldSkipEmoticons()) {
            view.setText(sourceText);
            return;
        }
        // The view is cleared first because the loop builds its text with append calls.
        view.setText("");
        try {
            final Matcher matcher = emoticonPattern.matcher(sourceText);
            String rowText = sourceText;

            while (matcher.find()) {

                // Get the matching String, ie. search
                String match = matcher.group();
                // Each index is found in the unconsumed remainder, not in sourceText; with rowText
                // "hello" followed by a matched code M and " there", index is 5, "hello" and the
                // image are appended, and rowText becomes " there".
                int index = rowText.indexOf(match);
                Integer id = idByCode.get(Arrays.toString(match.getBytes()));
                // An unknown match is not consumed, so its characters are appended later as text
                // along with the segment before the next image.
                if (id != null) {
                    CharSequence emoticon = buildChatGridImageHtml(id);
                    view.append(rowText.substring(0, index));
                    view.append(emoticon);
                    rowText = rowText.substring(match.length() + index);
                }
            }
            // Appends whatever follows the last image; this sits inside the try, so if parsing
            // throws, only the text appended before the failure is in the view.
            view.append(rowText);
        } catch (Exception e) {
            if (Engine.debugLog)
                logger.logError("Exception::setEmoticonsToAdapter " + e.toString());
        }
        // The view's text is cached whether or not parsing threw, and the next call for the same
        // bean reuses it.
        if (mh != null) {
            mh.gridEmoticonText = view.getText();
        } else if (cb != null) {
            cb.preview = view.getText();
        }

    }

    /**
     * Renders at message size and caches on the MessageBean, using the emoticonTextStale flag
     * instead of a null check to decide whether the cached text can be reused.
     */
    public void setEmoticonText(TextView view, String sourceText, Context context, MessageBean bean) {

        if (isModernSdk) {
            view.setText(sourceText);
            return;
        }
        // Reuse needs the bean to be marked not stale; whoever changes the message text must set
        // emoticonTextStale back to true or the old rendering keeps being shown.
        if (bean != null && bean.emoticonTextStale == false) {
            view.setText(bean.emoticonText);
            return;
        }
        if (shouldSkipEmoticons()) {
            view.setText(sourceText);
            return;
        }
        // The view is cleared first because the loop builds its text with append calls.
        view.setText("");
        // Text not yet consumed; still appended if parsing fails midway
        String rowText = sourceText;
        try {
            final Matcher matcher = emoticonPattern.matcher(sourceText);
            while (matcher.find()) {
                // Get the matching String, ie. search
                String match = matcher.group();
                // Same remainder-based slicing as the BaseBean overload: each match is located in
                // the still unconsumed text, and the text before it is appended just ahead of its
                // image.
                int index = rowText.indexOf(match);
                Integer id = idByCode.get(Arrays.toString(match.getBytes()));
                if (id != null) {
                    CharSequence emoticon = buildImageHtml(id);
                    view.append(rowText.substring(0, index));
                    view.append(emoticon);
                    rowText = rowText.substring(match.length() + index);
                }

            }
        } catch (Exception e) {
            if (Engine.debugLog)
                logger.logError("Exception::setEmoticonsToAdapter ");
        }
        // Sits outside the try, so the remainder is still appended when parsing throws midway.
        view.append(rowText);
        // The bean is marked fresh and given the rendered text even if parsing threw, so that
        // result is reused until the flag is set to stale again.
        if (bean != null) {
            bean.emoticonTextStale = false;
            bean.emoticonText = view.getText();

        }
    }

    /**
     * Returns -1 for a pack number outside 1 to 5 or a position at or past the end of the pack;
     * there is no lower bound check, so a negative position reaches List.get, which throws
     * IndexOutOfBoundsException.
     */
    public int getIdAt(int pack, int position) {
        int id = -1;
        switch (pack) {
            case 1:
                if (position < packOneIds.size()) {
                    id = packOneIds.get(position);
                }
                break;
            case 2:
                if (position < packTwoIds.size()) {
                    id = packTwoIds.get(position);
                }
                break;
            case 3:
                if (position < packThreeIds.size()) {
                    id = packThreeIds.get(position);
                }
                break;
            case 4:
                if (position < packFourIds.size()) {
                    id = packFourIds.get(position);
                }
                break;
            case 5:
                if (position < packFiveIds.size()) {
                    id = packFiveIds.get(position);
                }
                break;

        }
        return id;
    }

    /**
     * Written only by addSmileys and not volatile, so it is meant to be read on the same thread
     * that edits the text.
     */
    private boolean busy;

    /** True while addSmileys edits the text, so the text watcher leaves its own edits alone. */
    public boolean isBusy() {
        return busy;
    }

    /**
     * The finally clears the busy flag even when addImageSpans throws, so the text watcher is not
     * left ignoring every later edit.
     */
    public void addSmileys(Editable text, Context context) {
        busy = true;
        try {
            addImageSpans(text, context);
        } finally {
            busy = false;
        }
    }

    /**
     * Both this and isEnabled just report shouldRenderEmoticons.
     */
    public boolean isSmileyEnabled() {
        return shouldRenderEmoticons();
    }

    public boolean isEnabled() {
        return shouldRenderEmoticons();
    }

    /** Drops the shared instance; the next getInstance builds it again. */
    public void release() {
        // Only the static reference is cleared; anyone still holding the old instance keeps using
        // its tables, and the static context and isModernSdk stay as they are.
        instance = null;
    }

    /**
     * Always true; isSmileyEnabled and isEnabled both return this value.
     */
    public boolean shouldRenderEmoticons() {
        return true;
    }

    /**
     * Always false, so the early exits that test it in both setEmoticonText overloads never run.
     */
    public boolean shouldSkipEmoticons() {
        return false;
    }
}
