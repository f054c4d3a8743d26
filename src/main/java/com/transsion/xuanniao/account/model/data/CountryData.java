/*
 * Holds a fixed JSON table of countries, each with an English name, a "pcc" code and an mcc. It
 * turns that table into Country lists, letter groups, and lookups between names, codes and
 * localized display strings. loadData and getCountries reparse the table on every call, so each
 * call returns new lists. getCountryCode picks the user's code in three steps: the "AccountPrefs"
 * store, then the SIM's mcc matched against the table, then the default locale's English country
 * name. saveCountryCode writes the same stored key. The static countryMaps, built lazily by
 * getCountryMaps, links each English name to a string resource and is shared by getCountryName,
 * getEnName and getCountryNameByCode.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.transsion.xuanniao.account.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One letter group of the country data: groupName is the first character of the English names of
 * its countries, and countries holds those countries in table order.
 */
public class CountryData implements Serializable {
    /**
     * Set from the first character of the first country's name when loadData opens the group.
     */
    public char groupName;

    /**
     * Owned by this group; loadData keeps adding to it while consecutive table entries share the
     * same first character.
     */
    public ArrayList<Country> countries;

    /**
     * Shared by all callers; null until getCountryMaps fills it. getCountryName and getEnName
     * reassign it from that method, so after either runs it holds the same map.
     */
    public static HashMap<String, Integer> countryMaps;

    /**
     * Splits the table into groups of adjacent entries with the same first letter, comparing each
     * entry only with the last group made. Order therefore matters: Albania, Algeria and
     * Afghanistan share group 'A', but Uzbekistan, which follows Yugoslavia, starts a second 'U'
     * group rather than joining United States. Parse errors are caught and logged, and the groups
     * built up to that point are returned, so the result may be partial or empty but is never
     * null.
     */
    public static ArrayList<CountryData> loadData() {
        String countryData = countryJson();
        ArrayList<Country> countryList = null;
        CountryData group = null;
        ArrayList<CountryData> groups = new ArrayList<>();
        try {
            // Throws for malformed JSON; the catch below then returns the still-empty list.
            JSONArray array = new JSONArray(countryData);
            // The index of the last element of groups, once any group exists.
            int groupIndex = 0;
            // Each element becomes one Country, placed in the group for its first letter.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Country country = parseCountry(object);
                // On the first entry groups is empty and groupIndex is 0, so haveNotGroup is true
                // and a group is always made before countryList is used; this is what keeps
                // countryList from being null at the add below.
                if (haveNotGroup(groups, groupIndex, country.name)) {
                    group = new CountryData();
                    groups.add(group);
                    // An entry with no "cn" key parses to an empty name, and charAt(0) on it
                    // throws; loading then stops with the groups built so far.
                    group.groupName = country.name.charAt(0);
                    countryList = new ArrayList<>();
                    group.countries = countryList;
                    // Keeps groupIndex on the newest group so that the next entry is compared with
                    // it alone.
                    groupIndex = groups.size() - 1;
                }
                // Appends to the current (last) group's list, the same object held in
                // group.countries.
                countryList.add(country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * True when there is no group at index yet (index equal to size, as on the first entry) or
     * when that group's letter differs from the name's first character. The comparison is by char,
     * so it is case-sensitive. Example: with groups ['A'] and index 0, "Andorra" gives false and
     * "Bahamas" gives true.
     */
    private static boolean haveNotGroup(ArrayList<CountryData> groups, int index, String name) {
        return index >= groups.size() || groups.get(index).groupName != name.charAt(0);
    }

    /**
     * Missing keys become empty strings instead of failing, so this method never leaves a Country
     * field null.
     */
    private static Country parseCountry(JSONObject object) {
        Country country = new Country();
        country.name = object.optString("cn", "");
        country.code = object.optString("pcc", "");
        country.mcc = object.optString("mcc", "");
        return country;
    }

    /**
     * Returns the stored code when one is present. Otherwise it takes the first three characters
     * of the SIM operator string, compares them with each table mcc, saves a match, and rereads
     * the store. If the code is still empty, it maps the default locale's English country name to
     * a code through getCode. The result is "" when nothing matches. Only SIM-based results are
     * written, so the locale fallback runs again on every such call.
     */
    public static String getCountryCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // Created lazily so the store is opened for editing only when a table entry matches.
        SharedPreferences.Editor edit = null;
        String cc = sp.getString("country_code", "");
        // A saved code, from an earlier match or from saveCountryCode, skips all detection below.
        if (cc.isEmpty()) {
            String mcc = "";
            try {
                // Any exception from the telephony lookup is caught and leaves mcc empty, so
                // detection falls through to the locale path.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String simOperator = tm.getSimOperator();
                    // Strings shorter than three characters leave mcc empty; no table entry has an
                    // empty mcc, so nothing matches then.
                    if (simOperator != null && simOperator.length() >= 3) {
                        // Example: an operator string "46001" gives "460", which the table ties to
                        // China with code "86".
                        mcc = simOperator.substring(0, 3);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<CountryData> countryData = CountryData.loadData();
            // No loop breaks on a match, so every group is scanned; if several entries shared an
            // mcc, the last one written would win.
            for (CountryData cd : countryData) {
                for (Country country : cd.countries) {
                    // Plain string equality, so the three-character prefix must match the table
                    // text exactly; e.g. "310" matches United States and yields "1".
                    if (country.mcc.equals(mcc)) {
                        cc = country.code;
                        if (edit == null) {
                            edit = sp.edit();
                        }
                        edit.putString("country_code", cc);
                        // apply() updates the in-memory preferences at once, so the read below
                        // sees the new value before the disk write finishes.
                        edit.apply();
                    }
                }
            }
        }
        // Rereads from the store rather than using cc, giving the saved value or "" when no mcc
        // matched.
        cc = sp.getString("country_code", "");
        if (TextUtils.isEmpty(cc)) {
            // Uses the English display name of the default locale's country so it can be compared
            // with the English names in the table; it is "" when the locale has no country.
            String countryName = Locale.getDefault().getDisplayCountry(Locale.US);
            // Keeps only the text before the first "(", trimmed, so a name like "Foo (Bar)"
            // becomes "Foo".
            if (countryName.contains("(")) {
                countryName = countryName.split("\\(")[0].trim();
            }
            // The table lists this country as "Russian Federation", so the shorter display name is
            // rewritten to that entry's name.
            if ("russia".equalsIgnoreCase(countryName)) {
                countryName = "Russian Federation";
            }
            // Returns "" when the name is not in the table; this value is not saved to the store.
            cc = CountryData.getCode(countryName);
        }
        return cc;
    }

    /**
     * One table row: name is the English "cn" value and also the key into countryMaps, code is the
     * "pcc" value, and mcc is compared with the SIM operator prefix. isSelected is not set by
     * parsing here, so it starts false.
     */
    public static class Country {
        public String name;
        public String code;
        public String mcc;

        public boolean isSelected;
    }

    /**
     * Finds an exact, case-sensitive match on the English name in a fresh list from getCountries;
     * the first match in table order wins. Returns "" when the name is absent or the table failed
     * to parse. Example: "China" returns "86".
     */
    public static String getCode(String countryName) {
        ArrayList<CountryData.Country> countries = getCountries();
        // The table stores this entry as "Taiwan/China", so the plain name is rewritten to match
        // it; "Taiwan" then returns "886".
        if ("Taiwan".equals(countryName)) {
            countryName = "Taiwan/China";
        }
        // getCountries returns null when parsing fails; the method then falls through to "".
        if (countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).name.equals(countryName)) {
                    return countries.get(i).code;
                }
            }
        }
        return "";
    }

    /**
     * A JSON array of objects with string fields "cn", "pcc" and "mcc", read by parseCountry.
     * Entry order drives grouping in loadData and first-match lookups elsewhere. Codes repeat: "1"
     * appears for Canada and United States, and "1809" for three entries, so a lookup by code
     * returns the first entry in this order.
     */
    private static String countryJson() {
        return "[{\"cn\":\"Albania\",\"pcc\":\"355\",\"mcc\":\"276\"}," +
                "{\"cn\":\"Algeria\",\"pcc\":\"213\",\"mcc\":\"603\"}," +
                "{\"cn\":\"Afghanistan\",\"pcc\":\"93\",\"mcc\":\"412\"}," +
                "{\"cn\":\"Andorra\",\"pcc\":\"376\",\"mcc\":\"213\"}," +
                "{\"cn\":\"Angola\",\"pcc\":\"244\",\"mcc\":\"631\"}," +
                "{\"cn\":\"Antigua and Barbuda\",\"pcc\":\"1268\",\"mcc\":\"344\"}," +
                "{\"cn\":\"Argentina\",\"pcc\":\"54\",\"mcc\":\"722\"}," +
                "{\"cn\":\"Armenia\",\"pcc\":\"374\",\"mcc\":\"283\"}," +
                "{\"cn\":\"Australia\",\"pcc\":\"61\",\"mcc\":\"505\"}," +
                "{\"cn\":\"Austria\",\"pcc\":\"43\",\"mcc\":\"232\"}," +
                "{\"cn\":\"Azerbaijan\",\"pcc\":\"994\",\"mcc\":\"400\"}," +
                "{\"cn\":\"Bahamas\",\"pcc\":\"1242\",\"mcc\":\"364\"}," +
                "{\"cn\":\"Bahrain\",\"pcc\":\"973\",\"mcc\":\"426\"}," +
                "{\"cn\":\"Bangladesh\",\"pcc\":\"880\",\"mcc\":\"470\"}," +
                "{\"cn\":\"Barbados\",\"pcc\":\"1246\",\"mcc\":\"342\"}," +
                "{\"cn\":\"Belarus/Byelorussia\",\"pcc\":\"375\",\"mcc\":\"257\"}," +
                "{\"cn\":\"Belgium\",\"pcc\":\"32\",\"mcc\":\"206\"}," +
                "{\"cn\":\"Belize\",\"pcc\":\"501\",\"mcc\":\"702\"}," +
                "{\"cn\":\"Benin\",\"pcc\":\"229\",\"mcc\":\"616\"}," +
                "{\"cn\":\"Bolivia\",\"pcc\":\"591\",\"mcc\":\"736\"}," +
                "{\"cn\":\"Botswana\",\"pcc\":\"267\",\"mcc\":\"652\"}," +
                "{\"cn\":\"Brazil\",\"pcc\":\"55\",\"mcc\":\"724\"}," +
                "{\"cn\":\"Brunei darussalam\",\"pcc\":\"673\",\"mcc\":\"528\"}," +
                "{\"cn\":\"Bulgaria\",\"pcc\":\"359\",\"mcc\":\"284\"}," +
                "{\"cn\":\"Burkina Faso\",\"pcc\":\"226\",\"mcc\":\"613\"}," +
                "{\"cn\":\"Burundi\",\"pcc\":\"257\",\"mcc\":\"642\"}," +
                "{\"cn\":\"Cambodia\",\"pcc\":\"855\",\"mcc\":\"456\"}," +
                "{\"cn\":\"Cameroon\",\"pcc\":\"237\",\"mcc\":\"624\"}," +
                "{\"cn\":\"Canada\",\"pcc\":\"1\",\"mcc\":\"302\"}," +
                "{\"cn\":\"Central African Rep.\",\"pcc\":\"236\",\"mcc\":\"623\"}," +
                "{\"cn\":\"Chad\",\"pcc\":\"235\",\"mcc\":\"622\"}," +
                "{\"cn\":\"Chile\",\"pcc\":\"56\",\"mcc\":\"730\"}," +
                "{\"cn\":\"China\",\"pcc\":\"86\",\"mcc\":\"460\"}," +
                "{\"cn\":\"Colombia\",\"pcc\":\"57\",\"mcc\":\"732\"}," +
                "{\"cn\":\"Congo(DRC)\",\"pcc\":\"243\",\"mcc\":\"630\"}," +
                "{\"cn\":\"Congo(Republic)\",\"pcc\":\"242\",\"mcc\":\"629\"}," +
                "{\"cn\":\"Cook Islands\",\"pcc\":\"682\",\"mcc\":\"548\"}," +
                "{\"cn\":\"Costa Rica\",\"pcc\":\"506\",\"mcc\":\"712\"}," +
                "{\"cn\":\"Cote D lvoire\",\"pcc\":\"225\",\"mcc\":\"612\"}," +
                "{\"cn\":\"Cuba\",\"pcc\":\"53\",\"mcc\":\"368\"}," +
                "{\"cn\":\"Cyprus\",\"pcc\":\"357\",\"mcc\":\"280\"}," +
                "{\"cn\":\"Czech Republic\",\"pcc\":\"420\",\"mcc\":\"230\"}," +
                "{\"cn\":\"Denmark\",\"pcc\":\"45\",\"mcc\":\"238\"}," +
                "{\"cn\":\"Djibouti\",\"pcc\":\"253\",\"mcc\":\"638\"}," +
                "{\"cn\":\"Dominican Rep.\",\"pcc\":\"1809\",\"mcc\":\"370\"}," +
                "{\"cn\":\"Ecuador\",\"pcc\":\"593\",\"mcc\":\"740\"}," +
                "{\"cn\":\"Egypt\",\"pcc\":\"20\",\"mcc\":\"602\"}," +
                "{\"cn\":\"El Salvador\",\"pcc\":\"503\",\"mcc\":\"706\"}," +
                "{\"cn\":\"Estonia\",\"pcc\":\"372\",\"mcc\":\"248\"}," +
                "{\"cn\":\"Ethiopia\",\"pcc\":\"251\",\"mcc\":\"636\"}," +
                "{\"cn\":\"Fiji\",\"pcc\":\"679\",\"mcc\":\"542\"}," +
                "{\"cn\":\"Finland\",\"pcc\":\"358\",\"mcc\":\"244\"}," +
                "{\"cn\":\"France\",\"pcc\":\"33\",\"mcc\":\"208\"}," +
                "{\"cn\":\"French Guiana\",\"pcc\":\"594\",\"mcc\":\"742\"}," +
                "{\"cn\":\"Gabon\",\"pcc\":\"241\",\"mcc\":\"628\"}," +
                "{\"cn\":\"Gambia\",\"pcc\":\"220\",\"mcc\":\"607\"}," +
                "{\"cn\":\"Georgia\",\"pcc\":\"995\",\"mcc\":\"282\"}," +
                "{\"cn\":\"Germany\",\"pcc\":\"49\",\"mcc\":\"262\"}," +
                "{\"cn\":\"Ghana\",\"pcc\":\"233\",\"mcc\":\"620\"}," +
                "{\"cn\":\"Gibraltar\",\"pcc\":\"350\",\"mcc\":\"266\"}," +
                "{\"cn\":\"Greece\",\"pcc\":\"30\",\"mcc\":\"202\"}," +
                "{\"cn\":\"Grenada\",\"pcc\":\"1809\",\"mcc\":\"352\"}," +
                "{\"cn\":\"Guam\",\"pcc\":\"1671\",\"mcc\":\"535\"}," +
                "{\"cn\":\"Guatemala\",\"pcc\":\"502\",\"mcc\":\"704\"}," +
                "{\"cn\":\"Guinea\",\"pcc\":\"224\",\"mcc\":\"611\"}," +
                "{\"cn\":\"Guyana\",\"pcc\":\"592\",\"mcc\":\"738\"}," +
                "{\"cn\":\"Haiti\",\"pcc\":\"509\",\"mcc\":\"372\"}," +
                "{\"cn\":\"Honduras\",\"pcc\":\"504\",\"mcc\":\"708\"}," +
                "{\"cn\":\"Hong Kong\",\"pcc\":\"852\",\"mcc\":\"454\"}," +
                "{\"cn\":\"Hungary\",\"pcc\":\"36\",\"mcc\":\"216\"}," +
                "{\"cn\":\"Iceland\",\"pcc\":\"354\",\"mcc\":\"274\"}," +
                "{\"cn\":\"India\",\"pcc\":\"91\",\"mcc\":\"404\"}," +
                "{\"cn\":\"Indonesia\",\"pcc\":\"62\",\"mcc\":\"510\"}," +
                "{\"cn\":\"Iraq\",\"pcc\":\"964\",\"mcc\":\"418\"}," +
                "{\"cn\":\"Iran\",\"pcc\":\"98\",\"mcc\":\"432\"}," +
                "{\"cn\":\"Ireland\",\"pcc\":\"353\",\"mcc\":\"272\"}," +
                "{\"cn\":\"Israel\",\"pcc\":\"972\",\"mcc\":\"425\"}," +
                "{\"cn\":\"Italy\",\"pcc\":\"39\",\"mcc\":\"222\"}," +
                "{\"cn\":\"Jamaica\",\"pcc\":\"1876\",\"mcc\":\"338\"}," +
                "{\"cn\":\"Japan\",\"pcc\":\"81\",\"mcc\":\"440\"}," +
                "{\"cn\":\"Jordan\",\"pcc\":\"962\",\"mcc\":\"416\"}," +
                "{\"cn\":\"Kazakhstan\",\"pcc\":\"7\",\"mcc\":\"401\"}," +
                "{\"cn\":\"Kenya\",\"pcc\":\"254\",\"mcc\":\"639\"}," +
                "{\"cn\":\"Korea\",\"pcc\":\"82\",\"mcc\":\"450\"}," +
                "{\"cn\":\"Korea Democratic Rep.\",\"pcc\":\"850\",\"mcc\":\"467\"}," +
                "{\"cn\":\"Kuwait\",\"pcc\":\"965\",\"mcc\":\"419\"}," +
                "{\"cn\":\"Kyrgyzstan\",\"pcc\":\"996\",\"mcc\":\"437\"}," +
                "{\"cn\":\"Lao People s Democratic Rep.\",\"pcc\":\"856\",\"mcc\":\"457\"}," +
                "{\"cn\":\"Latvia\",\"pcc\":\"371\",\"mcc\":\"247\"}," +
                "{\"cn\":\"Lebanon\",\"pcc\":\"961\",\"mcc\":\"415\"}," +
                "{\"cn\":\"Lesotho\",\"pcc\":\"266\",\"mcc\":\"651\"}," +
                "{\"cn\":\"Liberia\",\"pcc\":\"231\",\"mcc\":\"618\"}," +
                "{\"cn\":\"Libya\",\"pcc\":\"218\",\"mcc\":\"606\"}," +
                "{\"cn\":\"Liechtenstein\",\"pcc\":\"423\",\"mcc\":\"295\"}," +
                "{\"cn\":\"Lithuania\",\"pcc\":\"370\",\"mcc\":\"246\"}," +
                "{\"cn\":\"Luxembourg\",\"pcc\":\"352\",\"mcc\":\"270\"}," +
                "{\"cn\":\"Macao\",\"pcc\":\"853\",\"mcc\":\"455\"}," +
                "{\"cn\":\"Madagascar\",\"pcc\":\"261\",\"mcc\":\"646\"}," +
                "{\"cn\":\"Malawi\",\"pcc\":\"265\",\"mcc\":\"650\"}," +
                "{\"cn\":\"Malaysia\",\"pcc\":\"60\",\"mcc\":\"502\"}," +
                "{\"cn\":\"Maldives\",\"pcc\":\"960\",\"mcc\":\"472\"}," +
                "{\"cn\":\"Mali\",\"pcc\":\"223\",\"mcc\":\"610\"}," +
                "{\"cn\":\"Malta\",\"pcc\":\"356\",\"mcc\":\"278\"}," +
                "{\"cn\":\"Mauritania\",\"pcc\":\"222\",\"mcc\":\"609\"}," +
                "{\"cn\":\"Mauritius\",\"pcc\":\"230\",\"mcc\":\"617\"}," +
                "{\"cn\":\"Mexico\",\"pcc\":\"52\",\"mcc\":\"334\"}," +
                "{\"cn\":\"Moldova\",\"pcc\":\"373\",\"mcc\":\"259\"}," +
                "{\"cn\":\"Monaco\",\"pcc\":\"377\",\"mcc\":\"212\"}," +
                "{\"cn\":\"Mongolia\",\"pcc\":\"976\",\"mcc\":\"428\"}," +
                "{\"cn\":\"Montserrat\",\"pcc\":\"1664\",\"mcc\":\"354\"}," +
                "{\"cn\":\"Morocco\",\"pcc\":\"212\",\"mcc\":\"604\"}," +
                "{\"cn\":\"Mozambique\",\"pcc\":\"258\",\"mcc\":\"643\"}," +
                "{\"cn\":\"Myanmar\",\"pcc\":\"95\",\"mcc\":\"414\"}," +
                "{\"cn\":\"Namibia\",\"pcc\":\"264\",\"mcc\":\"649\"}," +
                "{\"cn\":\"Nauru\",\"pcc\":\"674\",\"mcc\":\"536\"}," +
                "{\"cn\":\"Nepal\",\"pcc\":\"977\",\"mcc\":\"429\"}," +
                "{\"cn\":\"Netherlands\",\"pcc\":\"31\",\"mcc\":\"204\"}," +
                "{\"cn\":\"New Zealand\",\"pcc\":\"64\",\"mcc\":\"530\"}," +
                "{\"cn\":\"Nicaragua\",\"pcc\":\"505\",\"mcc\":\"710\"}," +
                "{\"cn\":\"Niger\",\"pcc\":\"227\",\"mcc\":\"614\"}," +
                "{\"cn\":\"Nigeria\",\"pcc\":\"234\",\"mcc\":\"621\"}," +
                "{\"cn\":\"Norway\",\"pcc\":\"47\",\"mcc\":\"242\"}," +
                "{\"cn\":\"Oman\",\"pcc\":\"968\",\"mcc\":\"422\"}," +
                "{\"cn\":\"Pakistan\",\"pcc\":\"92\",\"mcc\":\"410\"}," +
                "{\"cn\":\"Panama\",\"pcc\":\"507\",\"mcc\":\"714\"}," +
                "{\"cn\":\"Papua New Guinea\",\"pcc\":\"675\",\"mcc\":\"537\"}," +
                "{\"cn\":\"Paraguay\",\"pcc\":\"595\",\"mcc\":\"744\"}," +
                "{\"cn\":\"Peru\",\"pcc\":\"51\",\"mcc\":\"716\"}," +
                "{\"cn\":\"Philippines\",\"pcc\":\"63\",\"mcc\":\"515\"}," +
                "{\"cn\":\"Poland\",\"pcc\":\"48\",\"mcc\":\"260\"}," +
                "{\"cn\":\"Portugal\",\"pcc\":\"351\",\"mcc\":\"268\"}," +
                "{\"cn\":\"Puerto Rico\",\"pcc\":\"1787\",\"mcc\":\"330\"}," +
                "{\"cn\":\"Qatar\",\"pcc\":\"974\",\"mcc\":\"427\"}," +
                "{\"cn\":\"Rwanda\",\"pcc\":\"250\",\"mcc\":\"635\"}," +
                "{\"cn\":\"Romania\",\"pcc\":\"40\",\"mcc\":\"226\"}," +
                "{\"cn\":\"Russian Federation\",\"pcc\":\"7\",\"mcc\":\"250\"}," +
                "{\"cn\":\"San Marino\",\"pcc\":\"378\",\"mcc\":\"292\"}," +
                "{\"cn\":\"Sao-Tome and Principe\",\"pcc\":\"239\",\"mcc\":\"626\"}," +
                "{\"cn\":\"Saudi Arabia\",\"pcc\":\"966\",\"mcc\":\"420\"}," +
                "{\"cn\":\"Senegal\",\"pcc\":\"221\",\"mcc\":\"608\"}," +
                "{\"cn\":\"Seychelles\",\"pcc\":\"248\",\"mcc\":\"633\"}," +
                "{\"cn\":\"Sierra Leone\",\"pcc\":\"232\",\"mcc\":\"619\"}," +
                "{\"cn\":\"Singapore\",\"pcc\":\"65\",\"mcc\":\"525\"}," +
                "{\"cn\":\"Slovenia\",\"pcc\":\"386\",\"mcc\":\"293\"}," +
                "{\"cn\":\"Solomon Islands\",\"pcc\":\"677\",\"mcc\":\"540\"}," +
                "{\"cn\":\"Somalia\",\"pcc\":\"252\",\"mcc\":\"637\"}," +
                "{\"cn\":\"South Africa\",\"pcc\":\"27\",\"mcc\":\"655\"}," +
                "{\"cn\":\"Spain\",\"pcc\":\"34\",\"mcc\":\"214\"}," +
                "{\"cn\":\"Sri Lanka\",\"pcc\":\"94\",\"mcc\":\"413\"}," +
                "{\"cn\":\"Saint Lucia\",\"pcc\":\"1758\",\"mcc\":\"358\"}," +
                "{\"cn\":\"Sudan\",\"pcc\":\"249\",\"mcc\":\"634\"}," +
                "{\"cn\":\"Suriname\",\"pcc\":\"597\",\"mcc\":\"746\"}," +
                "{\"cn\":\"Swaziland\",\"pcc\":\"268\",\"mcc\":\"653\"}," +
                "{\"cn\":\"Sweden\",\"pcc\":\"46\",\"mcc\":\"240\"}," +
                "{\"cn\":\"Switzerland\",\"pcc\":\"41\",\"mcc\":\"228\"}," +
                "{\"cn\":\"Syria\",\"pcc\":\"963\",\"mcc\":\"417\"}," +
                "{\"cn\":\"Taiwan/China\",\"pcc\":\"886\",\"mcc\":\"466\"}," +
                "{\"cn\":\"Tajikistan\",\"pcc\":\"992\",\"mcc\":\"436\"}," +
                "{\"cn\":\"Tanzania\",\"pcc\":\"255\",\"mcc\":\"640\"}," +
                "{\"cn\":\"Thailand\",\"pcc\":\"66\",\"mcc\":\"520\"}," +
                "{\"cn\":\"Togo\",\"pcc\":\"228\",\"mcc\":\"615\"}," +
                "{\"cn\":\"Tonga\",\"pcc\":\"676\",\"mcc\":\"539\"}," +
                "{\"cn\":\"Trinidad & Tobago\",\"pcc\":\"1809\",\"mcc\":\"374\"}," +
                "{\"cn\":\"Tunisia\",\"pcc\":\"216\",\"mcc\":\"605\"}," +
                "{\"cn\":\"Turkey\",\"pcc\":\"90\",\"mcc\":\"286\"}," +
                "{\"cn\":\"Turkmenistan\",\"pcc\":\"993\",\"mcc\":\"438\"}," +
                "{\"cn\":\"Uganda\",\"pcc\":\"256\",\"mcc\":\"641\"}," +
                "{\"cn\":\"Ukraine\",\"pcc\":\"380\",\"mcc\":\"255\"}," +
                "{\"cn\":\"United Arab Emirates\",\"pcc\":\"971\",\"mcc\":\"424\"}," +
                "{\"cn\":\"United Kingdom\",\"pcc\":\"44\",\"mcc\":\"234\"}," +
                "{\"cn\":\"United States\",\"pcc\":\"1\",\"mcc\":\"310\"}," +
                "{\"cn\":\"Uruguay\",\"pcc\":\"598\",\"mcc\":\"748\"}," +
                "{\"cn\":\"Venezuela\",\"pcc\":\"58\",\"mcc\":\"734\"}," +
                "{\"cn\":\"Vietnam\",\"pcc\":\"84\",\"mcc\":\"452\"}," +
                "{\"cn\":\"Yemen\",\"pcc\":\"967\",\"mcc\":\"421\"}," +
                "{\"cn\":\"Yugoslavia\",\"pcc\":\"381\",\"mcc\":\"000\"}," +
                "{\"cn\":\"Uzbekistan\",\"pcc\":\"998\",\"mcc\":\"434\"}," +
                "{\"cn\":\"Zambia\",\"pcc\":\"260\",\"mcc\":\"645\"}," +
                "{\"cn\":\"Zimbabwe\",\"pcc\":\"263\",\"mcc\":\"648\"}]";
    }

    /**
     * Returns a flat list of all entries in table order, newly built on each call. Unlike
     * loadData, a parse failure gives null rather than a partial list, so callers must check for
     * null.
     */
    public static ArrayList<Country> getCountries() {
        String countryData = countryJson();
        ArrayList<Country> countries = null;
        try {
            // Parses the same string as loadData; a malformed table throws here and the catch
            // below returns null.
            JSONArray array = new JSONArray(countryData);
            countries = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Country country = parseCountry(object);
                countries.add(country);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Drops any entries added before the failure, so callers never see a partial list.
            countries = null;
        }
        return countries;
    }

    /**
     * Overwrites the key that getCountryCode reads first, so after this call detection is skipped
     * and this value is returned.
     */
    public static void saveCountryCode(Context context, String countryCode) {
        SharedPreferences sp = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("country_code", countryCode);
        if (edit != null) {
            edit.apply();
        }
    }

    /**
     * Get country name by enName
     *
     * @param context context
     * @return country name
     */
    public static String getCountryName(Context context, String enName) {
        // Refreshes the shared static map before the lookup; a name that is not among its keys is
        // returned unchanged.
        countryMaps = getCountryMaps();
        String name = enName;
        if (countryMaps.containsKey(name)) {
            int stringId = countryMaps.get(name);
            // These three entries are shown as the localized xn_china string, a "/", and their own
            // string; getEnName builds the same form, so the two methods stay reversible.
            if (stringId == R.string.HK || stringId == R.string.TW || stringId == R.string.MAU) {
                name = context.getString(R.string.xn_china) + "/" + context.getString(stringId);
            } else {
                // Every other entry shows only its own localized string.
                name = context.getString(stringId);
            }
        }

        return name;
    }

    /**
     * Finds the first table entry whose code equals code and returns its localized name, or ""
     * when no entry matches. Example: "7" matches Kazakhstan before Russian Federation, so
     * Kazakhstan's string is returned. Unlike getCountryName, no xn_china prefix is added here.
     */
    public static String getCountryNameByCode(Context context, String code) {
        String countryName = "";
        ArrayList<Country> countries = getCountries();
        // Scans the list in table order and stops at the first entry that yields a usable name.
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).code.equals(code)) {
                // The id comes from the map entry for this row's English name. Only a positive id
                // is used; otherwise the scan goes on to later entries with the same code.
                int stringId = getCountryMaps().get(countries.get(i).name);
                if (stringId > 0) {
                    countryName = context.getString(stringId);
                    break;
                }
            }
        }
        return countryName;
    }

    /**
     * Built on the first call and reused afterwards, so later calls return the same map. Keys are
     * English names in the same form as the table's "cn" values; values are string resource ids
     * used for localized display.
     */
    public static HashMap<String, Integer> getCountryMaps() {
        if (countryMaps == null) {
            countryMaps = new HashMap<>();
            countryMaps.put("Albania", R.string.AL);
            countryMaps.put("Algeria", R.string.DZ);
            countryMaps.put("Afghanistan", R.string.AF);
            countryMaps.put("Andorra", R.string.AD);
            countryMaps.put("Angola", R.string.AO);
            countryMaps.put("Antigua and Barbuda", R.string.AG);
            countryMaps.put("Argentina", R.string.AR);
            countryMaps.put("Armenia", R.string.AM);
            countryMaps.put("Australia", R.string.AU);
            countryMaps.put("Austria", R.string.AT);
            countryMaps.put("Azerbaijan", R.string.AZ);
            countryMaps.put("Bahamas", R.string.BS);
            countryMaps.put("Bahrain", R.string.BH);
            countryMaps.put("Bangladesh", R.string.BD);
            countryMaps.put("Barbados", R.string.BB);
            countryMaps.put("Belarus/Byelorussia", R.string.BY);
            countryMaps.put("Belgium", R.string.BE);
            countryMaps.put("Belize", R.string.BZ);
            countryMaps.put("Benin", R.string.BJ);
            countryMaps.put("Bolivia", R.string.BO);
            countryMaps.put("Botswana", R.string.BW);
            countryMaps.put("Brazil", R.string.BR);
            countryMaps.put("Brunei darussalam", R.string.BN);
            countryMaps.put("Bulgaria", R.string.BG);
            countryMaps.put("Burkina Faso", R.string.BF);
            countryMaps.put("Burundi", R.string.BI);
            countryMaps.put("Cambodia", R.string.KH);
            countryMaps.put("Cameroon", R.string.CM);
            countryMaps.put("Canada", R.string.CA);
            countryMaps.put("Central African Rep.", R.string.CAR);
            countryMaps.put("Chad", R.string.TD);
            countryMaps.put("Chile", R.string.CL);
            countryMaps.put("China", R.string.CN);
            countryMaps.put("Colombia", R.string.CO);
            countryMaps.put("Congo(DRC)", R.string.COG);
            countryMaps.put("Congo(Republic)", R.string.CG);
            countryMaps.put("Cook Islands", R.string.CK);
            countryMaps.put("Costa Rica", R.string.CR);
            countryMaps.put("Cote D lvoire", R.string.CI);
            countryMaps.put("Cuba", R.string.CU);
            countryMaps.put("Cyprus", R.string.CY);
            countryMaps.put("Czech Republic", R.string.CZ);
            countryMaps.put("Denmark", R.string.DK);
            countryMaps.put("Djibouti", R.string.DJ);
            countryMaps.put("Dominican Rep.", R.string.DM);
            countryMaps.put("Ecuador", R.string.EC);
            countryMaps.put("Egypt", R.string.EG);
            countryMaps.put("El Salvador", R.string.SV);
            countryMaps.put("Estonia", R.string.EE);
            countryMaps.put("Ethiopia", R.string.ET);
            countryMaps.put("Fiji", R.string.FJ);
            countryMaps.put("Finland", R.string.FI);
            countryMaps.put("France", R.string.FR);
            countryMaps.put("French Guiana", R.string.FRG);
            countryMaps.put("Gabon", R.string.GA);
            countryMaps.put("Gambia", R.string.GM);
            countryMaps.put("Georgia", R.string.GE);
            countryMaps.put("Germany", R.string.DE);
            countryMaps.put("Ghana", R.string.GH);
            countryMaps.put("Gibraltar", R.string.GBL);
            countryMaps.put("Greece", R.string.GR);
            countryMaps.put("Grenada", R.string.GD);
            countryMaps.put("Guam", R.string.GU);
            countryMaps.put("Guatemala", R.string.GT);
            countryMaps.put("Guinea", R.string.GN);
            countryMaps.put("Guyana", R.string.GY);
            countryMaps.put("Haiti", R.string.HT);
            countryMaps.put("Honduras", R.string.HN);
            // Hong Kong, Taiwan/China and Macao map to the three ids that getCountryName and
            // getEnName show with the xn_china prefix.
            countryMaps.put("Hong Kong", R.string.HK);
            countryMaps.put("Hungary", R.string.HU);
            countryMaps.put("Iceland", R.string.IS);
            countryMaps.put("India", R.string.IN);
            countryMaps.put("Indonesia", R.string.ID);
            countryMaps.put("Iraq", R.string.IQ);
            countryMaps.put("Iran", R.string.IR);
            countryMaps.put("Ireland", R.string.IE);
            countryMaps.put("Israel", R.string.IL);
            countryMaps.put("Italy", R.string.IT);
            countryMaps.put("Jamaica", R.string.JM);
            countryMaps.put("Japan", R.string.JP);
            countryMaps.put("Jordan", R.string.JO);
            countryMaps.put("Kazakhstan", R.string.KZ);
            countryMaps.put("Kenya", R.string.KE);
            countryMaps.put("Korea", R.string.KR);
            countryMaps.put("Korea Democratic Rep.", R.string.KP);
            countryMaps.put("Kuwait", R.string.KW);
            countryMaps.put("Kyrgyzstan", R.string.KG);
            countryMaps.put("Lao People s Democratic Rep.", R.string.LA);
            countryMaps.put("Latvia", R.string.LV);
            countryMaps.put("Lebanon", R.string.LB);
            countryMaps.put("Lesotho", R.string.LS);
            countryMaps.put("Liberia", R.string.LR);
            countryMaps.put("Libya", R.string.LY);
            countryMaps.put("Liechtenstein", R.string.LI);
            countryMaps.put("Lithuania", R.string.LT);
            countryMaps.put("Luxembourg", R.string.LU);
            countryMaps.put("Macao", R.string.MAU);
            countryMaps.put("Madagascar", R.string.MG);
            countryMaps.put("Malawi", R.string.MW);
            countryMaps.put("Malaysia", R.string.MY);
            countryMaps.put("Maldives", R.string.MV);
            countryMaps.put("Mali", R.string.ML);
            countryMaps.put("Malta", R.string.MT);
            countryMaps.put("Mauritania", R.string.MR);
            countryMaps.put("Mauritius", R.string.MU);
            countryMaps.put("Mexico", R.string.MX);
            countryMaps.put("Moldova", R.string.MD);
            countryMaps.put("Monaco", R.string.MC);
            countryMaps.put("Mongolia", R.string.MN);
            countryMaps.put("Montserrat", R.string.MS);
            countryMaps.put("Morocco", R.string.MA);
            countryMaps.put("Mozambique", R.string.MZ);
            countryMaps.put("Myanmar", R.string.MM);
            countryMaps.put("Namibia", R.string.NA);
            countryMaps.put("Nauru", R.string.NR);
            countryMaps.put("Nepal", R.string.NP);
            countryMaps.put("Netherlands", R.string.NL);
            countryMaps.put("New Zealand", R.string.NZ);
            countryMaps.put("Nicaragua", R.string.NI);
            countryMaps.put("Niger", R.string.NE);
            countryMaps.put("Nigeria", R.string.NG);
            countryMaps.put("Norway", R.string.NO);
            countryMaps.put("Oman", R.string.OM);
            countryMaps.put("Pakistan", R.string.PK);
            countryMaps.put("Panama", R.string.PA);
            countryMaps.put("Papua New Guinea", R.string.PG);
            countryMaps.put("Paraguay", R.string.PY);
            countryMaps.put("Peru", R.string.PE);
            countryMaps.put("Philippines", R.string.PH);
            countryMaps.put("Poland", R.string.PL);
            countryMaps.put("Portugal", R.string.PT);
            countryMaps.put("Puerto Rico", R.string.PR);
            countryMaps.put("Qatar", R.string.QA);
            countryMaps.put("Rwanda", R.string.RW);
            countryMaps.put("Romania", R.string.RO);
            // This key matches the name that getCountryCode substitutes for a "Russia" locale
            // name.
            countryMaps.put("Russian Federation", R.string.RU);
            countryMaps.put("San Marino", R.string.SM);
            countryMaps.put("Sao-Tome and Principe", R.string.ST);
            countryMaps.put("Saudi Arabia", R.string.SA);
            countryMaps.put("Senegal", R.string.SN);
            countryMaps.put("Seychelles", R.string.SC);
            countryMaps.put("Sierra Leone", R.string.SL);
            countryMaps.put("Singapore", R.string.SG);
            countryMaps.put("Slovakia", R.string.SLK);
            countryMaps.put("Slovenia", R.string.SI);
            countryMaps.put("Solomon Islands", R.string.SB);
            countryMaps.put("Somalia", R.string.SO);
            countryMaps.put("South Africa", R.string.ZA);
            countryMaps.put("Spain", R.string.ES);
            countryMaps.put("Sri Lanka", R.string.LK);
            countryMaps.put("Saint Lucia", R.string.LC);
            countryMaps.put("Sudan", R.string.SD);
            countryMaps.put("Suriname", R.string.SR);
            countryMaps.put("Swaziland", R.string.SZ);
            countryMaps.put("Sweden", R.string.SE);
            countryMaps.put("Switzerland", R.string.CH);
            countryMaps.put("Syria", R.string.SY);
            // Keyed under the table's form "Taiwan/China", the same name that getCode(String)
            // rewrites "Taiwan" to.
            countryMaps.put("Taiwan/China", R.string.TW);
            countryMaps.put("Tajikistan", R.string.TJ);
            countryMaps.put("Tanzania", R.string.TZ);
            countryMaps.put("Thailand", R.string.TH);
            countryMaps.put("Togo", R.string.TG);
            countryMaps.put("Tonga", R.string.TO);
            countryMaps.put("Trinidad & Tobago", R.string.TAT);
            countryMaps.put("Tunisia", R.string.TN);
            countryMaps.put("Turkey", R.string.TR);
            countryMaps.put("Turkmenistan", R.string.TM);
            countryMaps.put("Uganda", R.string.UG);
            countryMaps.put("Ukraine", R.string.UA);
            countryMaps.put("United Arab Emirates", R.string.AE);
            countryMaps.put("United Kingdom", R.string.GB);
            countryMaps.put("United States", R.string.US);
            countryMaps.put("Uruguay", R.string.UY);
            countryMaps.put("Venezuela", R.string.VE);
            countryMaps.put("Vietnam", R.string.VN);
            countryMaps.put("Yemen", R.string.YE);
            countryMaps.put("Yugoslavia", R.string.YL);
            countryMaps.put("Uzbekistan", R.string.UZ);
            countryMaps.put("Zambia", R.string.ZM);
            countryMaps.put("Zimbabwe", R.string.ZW);
        }

        return countryMaps;
    }

    /**
     * Get country code by localized country name.
     *
     * @param context     context
     * @param countryName country name in the current locale
     * @return country code
     */
    public static String getCode(Context context, String countryName) {
        // Works in two steps: the localized name is turned back into its English key, then looked
        // up in the table. An unknown localized name gives an empty English name, which matches no
        // table entry, so "" is returned.
        String enName = getEnName(context, countryName);
        return getCode(enName);
    }

    /**
     * Get countries name in English.
     *
     * @param context     context
     * @param countryName current locale country name
     * @return countries name in English
     */
    public static String getEnName(Context context, String countryName) {
        // Reverses getCountryName: for each key it builds the string getCountryName would show and
        // compares it exactly with countryName. HashMap iteration order is not defined, so if two
        // keys showed the same text, which one is returned is not fixed. Returns "" for null or
        // empty input or when nothing matches. Each call resolves one string per key until a
        // match, so the cost grows with the map size.
        String enName = "";
        // Uses the same static map that getCountryName uses.
        countryMaps = getCountryMaps();
        if (!TextUtils.isEmpty(countryName)) {
            Set<String> keys = countryMaps.keySet();
            for (String en : keys) {
                int stringId = countryMaps.get(en);
                String shownName;
                // Must build the same prefixed form as getCountryName, or these three entries
                // could never be found.
                if (stringId == R.string.HK || stringId == R.string.TW || stringId == R.string.MAU) {
                    shownName = context.getString(R.string.xn_china) + "/" + context.getString(stringId);
                } else {
                    shownName = context.getString(stringId);
                }
                // Case and spacing must match exactly; no trimming or case folding is done.
                if (countryName.equals(shownName)) {
                    enName = en;
                    break;
                }
            }
        }
        return enName;
    }
}
