/*
 * Turns the query part of a URI-style string into the fields needed to build an Android Intent.
 * newInstance creates an empty object and passes the string to createComponentData. That method
 * takes the text after the first '?', splits it at ';' into Prefix.Name=Value entries and hands
 * each entry to setSpecifiedElement. Entries with prefix "i" or "s" and a known name fill a field
 * or list. Three lookup tables turn symbolic text such as "Intent.ACTION_VIEW" into platform
 * constant values. Every other well-formed entry is kept as an extraData, and toString renders
 * everything parsed.
 */
package jp.draratro.mybravia.data;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds one parsed launch description. All state is filled by a single parse pass started from
 * newInstance. After that, callers can read or change the public fields and the lists behind the
 * getters directly.
 */
public class ComponentData {

    /**
     * Set from an "s.package" entry. Like the other String fields and uri, it stays null when the
     * query has no matching entry.
     */
    public String packageName;
    public String action;
    /**
     * Built with Uri.parse from the raw "s.data" value; no table conversion is applied to it.
     */
    public Uri uri;
    public String type;
    /**
     * Receives the raw "s.normalize" value, while type receives "s.type" the same way. The two are
     * stored independently.
     */
    public String typeAndNormalize;
    public String targetClassName;
    /**
     * Filled by "s.category" entries in query order, after table conversion; duplicates are kept.
     */
    private ArrayList<String> categoryList = new ArrayList<>();
    /**
     * The last "i.setFlag" entry wins. It is 0 when no such entry was given or when every such
     * entry failed to parse.
     */
    public int intentSetFlag;
    /**
     * Filled by "i.addFlag" entries in query order; each entry appends one int, duplicates
     * included.
     */
    private ArrayList<Integer> intentAddFlagList = new ArrayList<>();
    /**
     * Collects every well-formed entry that no field claimed, in query order.
     */
    private List<extraData> extraDataList = new ArrayList<>();

    /**
     * These getters return the live lists rather than copies, so a caller's additions or removals
     * change this object and its toString output.
     */
    public ArrayList<String> getCategoryList() {
        return categoryList;
    }
    public ArrayList<Integer> getIntentAddFlagList() {
        return intentAddFlagList;
    }
    public List<extraData> getExtraDataList() {
        return extraDataList;
    }

    /**
     * Returns null when the string is null, empty, has no '?', or has nothing after the '?', so
     * callers must check for null before reading fields. Example: "a?S.package=pkg.demo" yields an
     * object with packageName "pkg.demo", while "a?" yields null.
     */
    public static ComponentData newInstance(String uri) {
        ComponentData item = new ComponentData();
        // The fresh instance is returned only when parsing gets past the early checks; on the null
        // paths it is discarded.
        return item.createComponentData(uri);
    }

    /**
     * Mutates this instance and returns it, so it must run on a fresh object. A second call on the
     * same object would append to the lists again while overwriting the single-value fields.
     */
    private ComponentData createComponentData(String uri) {

        // TextUtils.isEmpty covers both null and "", so a null input never reaches indexOf.
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        // Only the first '?' counts; any later '?' stays part of the query text, for example
        // inside a data value.
        int queryStrPos = uri.indexOf("?");  // Query 文字列開始位置
        if (-1 == queryStrPos) {
            return null;
        }

        // Step past the '?' itself. When it is the last character, the substring is empty and the
        // method returns null.
        queryStrPos++;
        String queryStr = uri.substring(queryStrPos);
        if (TextUtils.isEmpty(queryStr)) {
            return null;
        }

        // Limit 0 drops trailing empty pieces, so "S.type=x;" gives one entry. A value cannot
        // contain ';', because it would be cut into a separate entry here. Input made only of
        // separators, such as "a?;;", yields an empty array.
        String[] sepQuery = queryStr.split(";", 0);
        // split never returns null. The length test catches the all-separator case, which returns
        // an object with no fields set rather than null.
        if (null == sepQuery || 0 >= sepQuery.length) {
            return this;
        }

        // Entries are handled in query order. That order makes later single-value entries override
        // earlier ones and fixes the order of the lists.
        for (String splitAll : sepQuery) {
            // 「パラメータ (Prefix.Name=Value)」の分割
            int ltpos = splitAll.indexOf("=");  // 「=」の位置
            // An entry without '=' (for example a stray word) is skipped silently and never
            // reaches the extras.
            if (-1 >= ltpos) {
                continue;
            }

            String name = splitAll.substring(0, ltpos);
            // The first '.' splits the prefix from the name, so "S.a.b=1" gives prefix "S" and
            // name "a.b". A name with no '.' is skipped, like an entry with no '='.
            int pos = name.indexOf(".");
            if (-1 >= pos) {
                continue;
            }

            // The prefix keeps its original case here. setSpecifiedElement lowercases its own
            // copy, and extraData stores this unchanged text as its type.
            String secondType = name.substring(0, pos);
            String componentName = name.substring(pos + 1);
            // May be empty, as in "S.type=", which sets type to "".
            String componentArg = splitAll.substring(ltpos + 1);

            // A false result means no field took the entry, so it becomes an extra with key =
            // name, type = prefix and value = raw text. Example: "S.title=Hello" gives extraData {
            // key = title, type = S, value = Hello }. An entry with an empty name, such as "S.=v",
            // gets true back without anything being set, so it is dropped entirely. An empty name
            // under another prefix, such as "X.=v", still becomes an extra with key "".
            if (false == setSpecifiedElement(secondType, componentName, componentArg)) {
                // extraDataを追加
                extraDataList.add(new extraData(componentName, secondType, componentArg));
            }
        }

        // Reached even when no entry matched anything, so a non-null result does not mean any
        // field was set.
        return this;
    }

    /**
     * Returns true only when a field or list took the entry, or when an "i"/"s" entry had an empty
     * name. Prefix "i" routes to the int table and "s" to the string table; any other prefix
     * returns false. A NumberFormatException from the int path is swallowed and also yields false.
     * The bad flag entry then lands in the extras instead of aborting the parse.
     */
    private boolean setSpecifiedElement(String secondType, String componentName, String componentArg) {
        // Locale.ENGLISH keeps "I" lowering to "i" even on devices whose default locale lowers it
        // to a different letter, such as Turkish.
        String specifiedElementType = secondType.toLowerCase(Locale.ENGLISH);

        boolean res = false;
        try {
            // Switching on the lowered copy makes "I" and "S" prefixes behave like "i" and "s".
            switch (specifiedElementType) {
                case "i": {
                    res = addIntTypeSpecifiedElement(componentName, componentArg);
                } break;

                case "s": {
                    res = addStringTypeSpecifiedElement(componentName, componentArg);
                } break;

                // Unknown prefixes leave res false, so the caller keeps the entry as an extra.
                default: {
                } break;
            }
        } catch (NumberFormatException e) {
        }

        // If the int path threw, the assignment never happened and res keeps the false it was
        // initialised with.
        return res;
    }

    /**
     * Name matching ignores case, so "S.Package" and "s.package" both set packageName.
     * Single-value names overwrite on repeat, so the last entry wins, while category appends.
     * Returns false only for a non-empty unknown name; an empty name returns true with no change.
     */
    private boolean addStringTypeSpecifiedElement(String componentName, String componentArg) {
        boolean res = true;

        if (!TextUtils.isEmpty(componentName)) {
            switch (componentName.toLowerCase(Locale.ENGLISH)) {
                // type and normalize are separate keys; setting one does not clear the other.
                case "type": {
                    // type
                    type = componentArg;
                } break;
                case "normalize": {
                    // typeAndNormalize
                    typeAndNormalize = componentArg;
                } break;
                case "class": {
                    // targetClassName
                    targetClassName = componentArg;
                } break;
                case "package": {
                    // packageName
                    packageName = componentArg;
                } break;
                // A known symbolic name becomes the platform action string. Anything else, such as
                // a literal action string, is stored as given.
                case "action": {
                    // Action
                    action = convertActionToApiConst(componentArg);
                } break;
                // Each category passes through the category table first, so
                // "Intent.CATEGORY_LAUNCHER" is stored as that platform constant's value.
                case "category": {
                    // Category
                    categoryList.add(convertCategoryToApiConst(componentArg));
                } break;
                // No table conversion here; the raw text goes straight to Uri.parse.
                case "data": {
                    // Uri
                    uri = Uri.parse(componentArg);
                } break;
                // An unknown non-empty name, such as "title", returns false, so the caller keeps
                // the entry as an extra.
                default: {
                    res = false;
                } break;
            }
        }
        return res;
    }

    /**
     * Both names take either a symbolic flag name or a decimal number. The table turns a known
     * name into the decimal text of its constant, and Integer.valueOf parses that text. Text that
     * is neither, such as "0x10" or an unknown name, throws NumberFormatException, which
     * setSpecifiedElement catches. The field or list is left untouched because the throw happens
     * before the assignment.
     */
    private boolean addIntTypeSpecifiedElement(String componentName, String componentArg) throws NumberFormatException{
        boolean res = true;

        if (!TextUtils.isEmpty(componentName)) {
            switch (componentName.toLowerCase(Locale.ENGLISH)) {
                // Overwrites any earlier set-flag value; successive setFlag entries are not OR-ed
                // together.
                case "setflag": {
                    // The table converts first, then valueOf parses. For example,
                    // "Intent.FLAG_ACTIVITY_NO_HISTORY" becomes its constant's decimal text and
                    // then that int.
                    intentSetFlag = Integer.valueOf(convertIntentFlagToApiConst(componentArg));
                } break;
                case "addflag": {
                    // Each addFlag entry becomes its own list element rather than being combined
                    // with the others here.
                    int flag = Integer.valueOf(convertIntentFlagToApiConst(componentArg));
                    intentAddFlagList.add(flag);
                } break;
                default: {
                    res = false;
                } break;
            }
        }
        return res;
    }

    /**
     * Non-static inner class, so each instance keeps a reference to its ComponentData and cannot
     * be constructed without one.
     */
    public class extraData {
        /**
         * key is the name after the first '.', type is the prefix as written (case kept), and
         * value is the raw text after '='. None of them are converted.
         */
        public String key;
        public String type;
        public String value;

        public extraData(String k, String t, String v) {
            key = k; type = t; value = v;
        }

        /**
         * Used by the outer toString, one line per extra.
         */
        @Override
        public String toString() {
            return "extraData { key = " + key + ", type = " + type + ", value = " + value + " }";
        }
    }

    /**
     * Prints the single fields in a fixed order, then one ", category = " or ", addFlag = " pair
     * per list element, then each extra. Null fields print as "null".
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append("ComponentData :");
        sb.append("packageName = ").append(packageName);
        sb.append(", action = ").append(action);
        sb.append(", data = ").append(uri);
        sb.append(", normalize = ").append(typeAndNormalize);
        sb.append(", type = ").append(type);
        sb.append(", class = ").append(targetClassName);
        // Printed as a decimal int; 0 means no set-flag was parsed.
        sb.append(", setFlag = ").append(intentSetFlag);

        for (String addCategory : categoryList) {
            sb.append(", category = ").append(addCategory);
        }

        for (int addFlag : intentAddFlagList) {
            sb.append(", addFlag = ").append(addFlag);
        }

        // Each extra starts on a new line, so the output spans several lines whenever extras
        // exist.
        for (extraData extra : extraDataList) {
            sb.append("\n").append(extra.toString());
        }

        return sb.toString();
    }

    /**
     * Matches the exact, case-sensitive "Intent.CATEGORY_..." text. An unlisted or differently
     * cased name is returned unchanged, so a full category string such as
     * "android.intent.category.HOME" passes straight through.
     */
    private static String convertCategoryToApiConst(String category) {
        switch (category) {
            case "Intent.CATEGORY_LEANBACK_LAUNCHER":
                category = Intent.CATEGORY_LEANBACK_LAUNCHER;
                break;
            case "Intent.CATEGORY_APP_BROWSER":
                category = Intent.CATEGORY_APP_BROWSER;
                break;
            case "Intent.CATEGORY_APP_MUSIC":
                category = Intent.CATEGORY_APP_MUSIC;
                break;
            case "Intent.CATEGORY_APP_EMAIL":
                category = Intent.CATEGORY_APP_EMAIL;
                break;
            case "Intent.CATEGORY_APP_MAPS":
                category = Intent.CATEGORY_APP_MAPS;
                break;
            case "Intent.CATEGORY_APP_MESSAGING":
                category = Intent.CATEGORY_APP_MESSAGING;
                break;
            case "Intent.CATEGORY_APP_CALENDAR":
                category = Intent.CATEGORY_APP_CALENDAR;
                break;
            case "Intent.CATEGORY_APP_CONTACTS":
                category = Intent.CATEGORY_APP_CONTACTS;
                break;
            case "Intent.CATEGORY_APP_MARKET":
                category = Intent.CATEGORY_APP_MARKET;
                break;
            case "Intent.CATEGORY_APP_GALLERY":
                category = Intent.CATEGORY_APP_GALLERY;
                break;
            case "Intent.CATEGORY_APP_CALCULATOR":
                category = Intent.CATEGORY_APP_CALCULATOR;
                break;
            case "Intent.CATEGORY_DEFAULT":
                category = Intent.CATEGORY_DEFAULT;
                break;
            case "Intent.CATEGORY_ALTERNATIVE":
                category = Intent.CATEGORY_ALTERNATIVE;
                break;
            case "Intent.CATEGORY_SELECTED_ALTERNATIVE":
                category = Intent.CATEGORY_SELECTED_ALTERNATIVE;
                break;
            case "Intent.CATEGORY_TAB":
                category = Intent.CATEGORY_TAB;
                break;
            case "Intent.CATEGORY_LAUNCHER":
                category = Intent.CATEGORY_LAUNCHER;
                break;
            case "Intent.CATEGORY_INFO":
                category = Intent.CATEGORY_INFO;
                break;
            case "Intent.CATEGORY_HOME":
                category = Intent.CATEGORY_HOME;
                break;
            case "Intent.CATEGORY_PREFERENCE":
                category = Intent.CATEGORY_PREFERENCE;
                break;
            case "Intent.CATEGORY_TEST":
                category = Intent.CATEGORY_TEST;
                break;
            case "Intent.CATEGORY_CAR_DOCK":
                category = Intent.CATEGORY_CAR_DOCK;
                break;
            case "Intent.CATEGORY_DESK_DOCK":
                category = Intent.CATEGORY_DESK_DOCK;
                break;
            case "Intent.CATEGORY_LE_DESK_DOCK":
                category = Intent.CATEGORY_LE_DESK_DOCK;
                break;
            case "Intent.CATEGORY_HE_DESK_DOCK":
                category = Intent.CATEGORY_HE_DESK_DOCK;
                break;
            case "Intent.CATEGORY_CAR_MODE":
                category = Intent.CATEGORY_CAR_MODE;
                break;
            case "Intent.CATEGORY_UNIT_TEST":
                category = Intent.CATEGORY_UNIT_TEST;
                break;
            case "Intent.CATEGORY_SAMPLE_CODE":
                category = Intent.CATEGORY_SAMPLE_CODE;
                break;
            case "Intent.CATEGORY_MONKEY":
                category = Intent.CATEGORY_MONKEY;
                break;
            case "Intent.CATEGORY_BROWSABLE":
                category = Intent.CATEGORY_BROWSABLE;
                break;
            case "Intent.CATEGORY_VOICE":
                category = Intent.CATEGORY_VOICE;
                break;
            case "Intent.CATEGORY_OPENABLE":
                category = Intent.CATEGORY_OPENABLE;
                break;
            case "Intent.CATEGORY_FRAMEWORK_INSTRUMENTATION_TEST":
                category = Intent.CATEGORY_FRAMEWORK_INSTRUMENTATION_TEST;
                break;
            case "Intent.CATEGORY_DEVELOPMENT_PREFERENCE":
                category = Intent.CATEGORY_DEVELOPMENT_PREFERENCE;
                break;
            case "Intent.CATEGORY_EMBED":
                category = Intent.CATEGORY_EMBED;
                break;

            // Unmatched text falls through here and is returned as it came in.
            default:
                break;
        }
        return category;
    }

    /**
     * Follows the same pattern as the category table: an exact match on "Intent.ACTION_..." text
     * is converted, and anything else is returned as given.
     */
    private static String convertActionToApiConst(String intentAction) {
        switch (intentAction) {
            case "Intent.ACTION_MAIN":           intentAction = Intent.ACTION_MAIN;                     break;
            // "Intent.ACTION_DEFAULT" resolves to ACTION_VIEW, which is the value that constant
            // has on the platform.
            case "Intent.ACTION_DEFAULT":        intentAction = Intent.ACTION_VIEW;                     break;
            case "Intent.ACTION_VIEW":           intentAction = Intent.ACTION_VIEW;                     break;
            case "Intent.ACTION_ATTACH_DATA":    intentAction = Intent.ACTION_ATTACH_DATA;              break;
            case "Intent.ACTION_EDIT":           intentAction = Intent.ACTION_EDIT;                     break;
            case "Intent.ACTION_PICK":           intentAction = Intent.ACTION_PICK;                     break;
            case "Intent.ACTION_CHOOSER":        intentAction = Intent.ACTION_CHOOSER;                  break;
            case "Intent.ACTION_GET_CONTENT":    intentAction = Intent.ACTION_GET_CONTENT;              break;
            case "Intent.ACTION_DIAL":           intentAction = Intent.ACTION_DIAL;                     break;
            case "Intent.ACTION_CALL":           intentAction = Intent.ACTION_CALL;                     break;
            case "Intent.ACTION_SEND":           intentAction = Intent.ACTION_SEND;                     break;
            case "Intent.ACTION_SENDTO":         intentAction = Intent.ACTION_SENDTO;                   break;
            case "Intent.ACTION_ANSWER":         intentAction = Intent.ACTION_ANSWER;                   break;
            case "Intent.ACTION_INSERT":         intentAction = Intent.ACTION_INSERT;                   break;
            case "Intent.ACTION_DELETE":         intentAction = Intent.ACTION_DELETE;                   break;
            case "Intent.ACTION_RUN":            intentAction = Intent.ACTION_RUN;                      break;
            case "Intent.ACTION_SYNC":           intentAction = Intent.ACTION_SYNC;                     break;
            case "Intent.ACTION_PICK_ACTIVITY":  intentAction = Intent.ACTION_PICK_ACTIVITY;            break;
            case "Intent.ACTION_SEARCH":         intentAction = Intent.ACTION_SEARCH;                   break;
            case "Intent.ACTION_WEB_SEARCH":     intentAction = Intent.ACTION_WEB_SEARCH;               break;
            case "Intent.ACTION_FACTORY_TEST":   intentAction = Intent.ACTION_FACTORY_TEST;             break;
            case "Intent.ACTION_ALL_APPS":       intentAction = Intent.ACTION_ALL_APPS;                 break;
            case "Intent.ACTION_PACKAGE_INSTALL":intentAction = Intent.ACTION_PACKAGE_INSTALL;          break;
            case "Intent.ACTION_PACKAGE_ADDED":  intentAction = Intent.ACTION_PACKAGE_ADDED;            break;
            case "Intent.ACTION_PACKAGE_REPLACED":    intentAction = Intent.ACTION_PACKAGE_REPLACED;     break;
            case "Intent.ACTION_MY_PACKAGE_REPLACED": intentAction = Intent.ACTION_MY_PACKAGE_REPLACED;  break;
            case "Intent.ACTION_PACKAGE_REMOVED": intentAction = Intent.ACTION_PACKAGE_REMOVED;         break;
            case "Intent.ACTION_PACKAGE_FULLY_REMOVED": intentAction = Intent.ACTION_PACKAGE_FULLY_REMOVED; break;
            case "Intent.ACTION_PACKAGE_CHANGED": intentAction = Intent.ACTION_PACKAGE_CHANGED;         break;
            case "Intent.ACTION_PACKAGE_RESTARTED": intentAction = Intent.ACTION_PACKAGE_RESTARTED;        break;
            case "Intent.ACTION_PACKAGE_DATA_CLEARED": intentAction = Intent.ACTION_PACKAGE_DATA_CLEARED; break;
            case "Intent.ACTION_PACKAGE_FIRST_LAUNCH": intentAction = Intent.ACTION_PACKAGE_FIRST_LAUNCH; break;
            case "Intent.ACTION_UID_REMOVED":    intentAction = Intent.ACTION_UID_REMOVED;              break;
            case "Intent.ACTION_PACKAGES_SUSPENDED": intentAction = Intent.ACTION_PACKAGES_SUSPENDED;   break;
            case "Intent.ACTION_PACKAGES_UNSUSPENDED": intentAction = Intent.ACTION_PACKAGES_UNSUSPENDED; break;
            case "Intent.ACTION_MANAGED_PROFILE_ADDED": intentAction = Intent.ACTION_MANAGED_PROFILE_ADDED; break;
            case "Intent.ACTION_MANAGED_PROFILE_REMOVED": intentAction = Intent.ACTION_MANAGED_PROFILE_REMOVED; break;
            case "Intent.ACTION_BOOT_COMPLETED":  intentAction = Intent.ACTION_BOOT_COMPLETED;          break;
            case "Intent.ACTION_LOCKED_BOOT_COMPLETED": intentAction = Intent.ACTION_LOCKED_BOOT_COMPLETED; break;
            case "Intent.ACTION_MANAGED_PROFILE_UNLOCKED": intentAction = Intent.ACTION_MANAGED_PROFILE_UNLOCKED; break;
            case "Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE": intentAction = Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE; break;
            case "Intent.ACTION_MANAGED_PROFILE_AVAILABLE": intentAction = Intent.ACTION_MANAGED_PROFILE_AVAILABLE; break;
            case "Intent.ACTION_USER_INITIALIZE": intentAction = Intent.ACTION_USER_INITIALIZE;        break;
            case "Intent.ACTION_USER_FOREGROUND": intentAction = Intent.ACTION_USER_FOREGROUND;        break;
            case "Intent.ACTION_USER_BACKGROUND": intentAction = Intent.ACTION_USER_BACKGROUND;        break;
            case "Intent.ACTION_USER_UNLOCKED":   intentAction = Intent.ACTION_USER_UNLOCKED;          break;
            case "Intent.ACTION_CLOSE_SYSTEM_DIALOGS":  intentAction = Intent.ACTION_CLOSE_SYSTEM_DIALOGS; break;
            case "Intent.ACTION_DREAMING_STARTED": intentAction = Intent.ACTION_DREAMING_STARTED;      break;
            case "Intent.ACTION_DREAMING_STOPPED": intentAction = Intent.ACTION_DREAMING_STOPPED;      break;
            case "Intent.ACTION_POWER_USAGE_SUMMARY": intentAction = Intent.ACTION_POWER_USAGE_SUMMARY; break;
            case "Intent.ACTION_CREATE_DOCUMENT": intentAction = Intent.ACTION_CREATE_DOCUMENT;        break;
            case "Intent.ACTION_OPEN_DOCUMENT": intentAction = Intent.ACTION_OPEN_DOCUMENT;            break;
            case "Intent.ACTION_OPEN_DOCUMENT_TREE": intentAction = Intent.ACTION_OPEN_DOCUMENT_TREE;  break;
            case "Intent.ACTION_PROCESS_TEXT":    intentAction = Intent.ACTION_PROCESS_TEXT;            break;
            case "Intent.ACTION_CONFIGURATION_CHANGED": intentAction = Intent.ACTION_CONFIGURATION_CHANGED; break;
            case "Intent.ACTION_LOCALE_CHANGED":  intentAction = Intent.ACTION_LOCALE_CHANGED;          break;
            case "Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED": intentAction = Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED; break;
            case "Intent.ACTION_TIMEZONE_CHANGED": intentAction = Intent.ACTION_TIMEZONE_CHANGED;       break;
            case "Intent.ACTION_BATTERY_CHANGED": intentAction = Intent.ACTION_BATTERY_CHANGED;         break;
            case "Intent.ACTION_BATTERY_LOW":     intentAction = Intent.ACTION_BATTERY_LOW;             break;
            case "Intent.ACTION_BATTERY_OKAY":    intentAction = Intent.ACTION_BATTERY_OKAY;            break;
            case "Intent.ACTION_POWER_CONNECTED": intentAction = Intent.ACTION_POWER_CONNECTED;         break;
            case "Intent.ACTION_POWER_DISCONNECTED": intentAction = Intent.ACTION_POWER_DISCONNECTED;   break;
            case "Intent.ACTION_SHUTDOWN":        intentAction = Intent.ACTION_SHUTDOWN;                break;
            case "Intent.ACTION_DEVICE_STORAGE_LOW": intentAction = Intent.ACTION_DEVICE_STORAGE_LOW;   break;
            case "Intent.ACTION_SCREEN_ON":       intentAction = Intent.ACTION_SCREEN_ON;               break;
            case "Intent.ACTION_SCREEN_OFF":      intentAction = Intent.ACTION_SCREEN_OFF;              break;
            case "Intent.ACTION_USER_PRESENT":    intentAction = Intent.ACTION_USER_PRESENT;            break;
            case "Intent.ACTION_TIME_TICK":       intentAction = Intent.ACTION_TIME_TICK;               break;
            case "Intent.ACTION_TIME_CHANGED":    intentAction = Intent.ACTION_TIME_CHANGED;            break;
            case "Intent.ACTION_DATE_CHANGED":    intentAction = Intent.ACTION_DATE_CHANGED;            break;
            case "Intent.ACTION_MEDIA_SCANNER_STARTED": intentAction = Intent.ACTION_MEDIA_SCANNER_STARTED; break;
            case "Intent.ACTION_MEDIA_SCANNER_FINISHED": intentAction = Intent.ACTION_MEDIA_SCANNER_FINISHED; break;
            case "Intent.ACTION_MEDIA_SCANNER_SCAN_FILE": intentAction = Intent.ACTION_MEDIA_SCANNER_SCAN_FILE; break;
            case "Intent.ACTION_MEDIA_BAD_REMOVAL": intentAction = Intent.ACTION_MEDIA_BAD_REMOVAL;   break;
            case "Intent.ACTION_MEDIA_CHECKING":  intentAction = Intent.ACTION_MEDIA_CHECKING;         break;
            case "Intent.ACTION_MEDIA_EJECT":     intentAction = Intent.ACTION_MEDIA_EJECT;             break;
            case "Intent.ACTION_MEDIA_MOUNTED":   intentAction = Intent.ACTION_MEDIA_MOUNTED;           break;
            case "Intent.ACTION_MEDIA_NOFS":      intentAction = Intent.ACTION_MEDIA_NOFS;              break;
            case "Intent.ACTION_MEDIA_REMOVED":   intentAction = Intent.ACTION_MEDIA_REMOVED;           break;
            case "Intent.ACTION_MEDIA_SHARED":    intentAction = Intent.ACTION_MEDIA_SHARED;            break;
            case "Intent.ACTION_MEDIA_UNMOUNTABLE": intentAction = Intent.ACTION_MEDIA_UNMOUNTABLE;    break;
            case "Intent.ACTION_MEDIA_UNMOUNTED": intentAction = Intent.ACTION_MEDIA_UNMOUNTED;         break;
            case "Intent.ACTION_UMS_CONNECTED":   intentAction = Intent.ACTION_UMS_CONNECTED;           break;
            case "Intent.ACTION_UMS_DISCONNECTED": intentAction = Intent.ACTION_UMS_DISCONNECTED;       break;
            case "Intent.ACTION_SET_WALLPAPER":   intentAction = Intent.ACTION_SET_WALLPAPER;           break;
            case "Intent.ACTION_WALLPAPER_CHANGED": intentAction = Intent.ACTION_WALLPAPER_CHANGED;     break;
            case "Intent.ACTION_APP_ERROR":       intentAction = Intent.ACTION_APP_ERROR;               break;
            case "Intent.ACTION_PACKAGE_NEEDS_VERIFICATION": intentAction = Intent.ACTION_PACKAGE_NEEDS_VERIFICATION; break;
            case "Intent.ACTION_PACKAGE_VERIFIED": intentAction = Intent.ACTION_PACKAGE_VERIFIED;       break;
            case "Intent.ACTION_VOICE_COMMAND":   intentAction = Intent.ACTION_VOICE_COMMAND;           break;
            case "Intent.ACTION_ASSIST":          intentAction = Intent.ACTION_ASSIST;                  break;
            case "Intent.ACTION_GET_RESTRICTION_ENTRIES": intentAction = Intent.ACTION_GET_RESTRICTION_ENTRIES; break;
            case "Intent.ACTION_SEND_MULTIPLE":     intentAction = Intent.ACTION_SEND_MULTIPLE;       break;
            case "Intent.ACTION_INSTALL_PACKAGE":   intentAction = Intent.ACTION_INSTALL_PACKAGE;     break;
            case "Intent.ACTION_UNINSTALL_PACKAGE":   intentAction = Intent.ACTION_UNINSTALL_PACKAGE; break;
            case "Intent.ACTION_SHOW_APP_INFO":   intentAction = Intent.ACTION_SHOW_APP_INFO;         break;
            case "Intent.ACTION_CREATE_SHORTCUT":   intentAction = Intent.ACTION_CREATE_SHORTCUT;     break;
            case "Intent.ACTION_CALL_BUTTON":     intentAction = Intent.ACTION_CALL_BUTTON;             break;
            case "Intent.ACTION_BUG_REPORT":      intentAction = Intent.ACTION_BUG_REPORT;              break;
            case "Intent.ACTION_REBOOT":          intentAction = Intent.ACTION_REBOOT;                  break;
            case "Intent.ACTION_HEADSET_PLUG":    intentAction = Intent.ACTION_HEADSET_PLUG;            break;
            case "Intent.ACTION_CAMERA_BUTTON":   intentAction = Intent.ACTION_CAMERA_BUTTON;           break;
            case "Intent.ACTION_CARRIER_SETUP":   intentAction = Intent.ACTION_CARRIER_SETUP;           break;
            case "Intent.ACTION_SYSTEM_TUTORIAL": intentAction = Intent.ACTION_SYSTEM_TUTORIAL;         break;
            case "Intent.ACTION_INSERT_OR_EDIT":  intentAction = Intent.ACTION_INSERT_OR_EDIT;          break;
            case "Intent.ACTION_DOCK_EVENT":      intentAction = Intent.ACTION_DOCK_EVENT;              break;
            case "Intent.ACTION_INPUT_METHOD_CHANGED": intentAction = Intent.ACTION_INPUT_METHOD_CHANGED;   break;
            case "Intent.ACTION_MEDIA_BUTTON":    intentAction = Intent.ACTION_MEDIA_BUTTON;            break;
            case "Intent.ACTION_SEARCH_LONG_PRESS": intentAction = Intent.ACTION_SEARCH_LONG_PRESS;     break;
            case "Intent.ACTION_GTALK_SERVICE_CONNECTED": intentAction = Intent.ACTION_GTALK_SERVICE_CONNECTED; break;
            case "Intent.ACTION_GTALK_SERVICE_DISCONNECTED": intentAction = Intent.ACTION_GTALK_SERVICE_DISCONNECTED; break;
            case "Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE": intentAction = Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE; break;
            case "Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE": intentAction = Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE; break;
            case "Intent.ACTION_QUICK_CLOCK":     intentAction = Intent.ACTION_QUICK_CLOCK;             break;
            case "Intent.ACTION_QUICK_VIEW":      intentAction = Intent.ACTION_QUICK_VIEW;              break;
            case "Intent.ACTION_AIRPLANE_MODE_CHANGED": intentAction = Intent.ACTION_AIRPLANE_MODE_CHANGED; break;
            case "Intent.ACTION_APPLICATION_PREFERENCES": intentAction = Intent.ACTION_APPLICATION_PREFERENCES; break;
            case "Intent.ACTION_MANAGE_NETWORK_USAGE": intentAction = Intent.ACTION_MANAGE_NETWORK_USAGE; break;
            case "Intent.ACTION_MANAGE_PACKAGE_STORAGE": intentAction = Intent.ACTION_MANAGE_PACKAGE_STORAGE; break;
            case "Intent.ACTION_NEW_OUTGOING_CALL": intentAction = Intent.ACTION_NEW_OUTGOING_CALL;    break;
            case "Intent.ACTION_PASTE":           intentAction = Intent.ACTION_PASTE;                   break;
            case "Intent.ACTION_PROVIDER_CHANGED": intentAction = Intent.ACTION_PROVIDER_CHANGED;       break;

            // Unlisted actions, including literal action strings, fall through unchanged.
            default:
                break;
        }
        return intentAction;
    }

    /**
     * Returns decimal text rather than an int, so unknown input falls through unchanged and the
     * caller's Integer.valueOf decides whether it is a number. For example,
     * "Intent.FLAG_ACTIVITY_NEW_TASK" becomes the decimal form of that constant and "1024" stays
     * "1024". "NEW_TASK" stays as is and later fails to parse, sending the entry to the extras.
     */
    private static String convertIntentFlagToApiConst(String flagStr) {
        switch (flagStr) {
            case "Intent.FLAG_GRANT_READ_URI_PERMISSION":
                flagStr = String.valueOf(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                break;
            case "Intent.FLAG_GRANT_WRITE_URI_PERMISSION":
                flagStr = String.valueOf(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                break;
            case "Intent.FLAG_FROM_BACKGROUND":
                flagStr = String.valueOf(Intent.FLAG_FROM_BACKGROUND);
                break;
            case "Intent.FLAG_DEBUG_LOG_RESOLUTION":
                flagStr = String.valueOf(Intent.FLAG_DEBUG_LOG_RESOLUTION);
                break;
            case "Intent.FLAG_EXCLUDE_STOPPED_PACKAGES":
                flagStr = String.valueOf(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                break;
            case "Intent.FLAG_INCLUDE_STOPPED_PACKAGES":
                flagStr = String.valueOf(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                break;
            case "Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION":
                flagStr = String.valueOf(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                break;
            case "Intent.FLAG_GRANT_PREFIX_URI_PERMISSION":
                flagStr = String.valueOf(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                break;
            case "Intent.FLAG_ACTIVITY_FORWARD_RESULT":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                break;
            case "Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                break;
            case "Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                break;
            case "Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                break;
            case "Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                break;
            case "Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                break;
            case "Intent.FLAG_ACTIVITY_NEW_DOCUMENT":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                break;
            case "Intent.FLAG_ACTIVITY_NO_USER_ACTION":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                break;
            case "Intent.FLAG_ACTIVITY_REORDER_TO_FRONT":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            case "Intent.FLAG_ACTIVITY_NO_ANIMATION":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                break;
            case "Intent.FLAG_ACTIVITY_CLEAR_TOP":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case "Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                break;
            case "Intent.FLAG_ACTIVITY_MULTIPLE_TASK":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                break;
            case "Intent.FLAG_ACTIVITY_NEW_TASK":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case "Intent.FLAG_ACTIVITY_TASK_ON_HOME":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                break;
            case "Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
                break;
            case "Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
                break;
            case "Intent.FLAG_ACTIVITY_SINGLE_TOP":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case "Intent.FLAG_ACTIVITY_NO_HISTORY":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_NO_HISTORY);
                break;
            case "Intent.FLAG_ACTIVITY_CLEAR_TASK":
                flagStr = String.valueOf(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            case "Intent.FLAG_RECEIVER_REGISTERED_ONLY":
                flagStr = String.valueOf(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                break;
            case "Intent.FLAG_RECEIVER_REPLACE_PENDING":
                flagStr = String.valueOf(Intent.FLAG_RECEIVER_REPLACE_PENDING);
                break;
            case "Intent.FLAG_RECEIVER_VISIBLE_TO_INSTANT_APPS":
                flagStr = String.valueOf(Intent.FLAG_RECEIVER_VISIBLE_TO_INSTANT_APPS);
                break;
            case "Intent.FLAG_RECEIVER_FOREGROUND":
                flagStr = String.valueOf(Intent.FLAG_RECEIVER_FOREGROUND);
                break;
            case "Intent.FLAG_RECEIVER_NO_ABORT":
                flagStr = String.valueOf(Intent.FLAG_RECEIVER_NO_ABORT);
                break;

            // Unmatched text is returned untouched for the caller to parse.
            default:
                break;
        }

        return flagStr;
    }

}
