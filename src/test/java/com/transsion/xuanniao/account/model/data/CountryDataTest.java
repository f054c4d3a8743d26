/*
 * Checks three things in CountryData: its lookups between English names, shown names and calling
 * codes; its grouping of the table by first letter; and the order of sources for the default
 * calling code.
 */
package com.transsion.xuanniao.account.model.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void shownNamesMapBackToTheirCallingCodes() {
        // Shown names can differ from English names. getCode with a context takes the shown name,
        // while getCode without one takes the English name and gives "" for an unknown one.
        assertEquals("China/Hong Kong", CountryData.getCountryName(context, "Hong Kong"));
        assertEquals("852", CountryData.getCode(context, "China/Hong Kong"));
        // The whole code is matched: 1 gives Canada and 1664 gives Montserrat.
        assertEquals("Canada", CountryData.getCountryNameByCode(context, "1"));
        assertEquals("Montserrat", CountryData.getCountryNameByCode(context, "1664"));
        assertEquals("886", CountryData.getCode("Taiwan"));
        assertEquals("998", CountryData.getCode("Uzbekistan"));
        assertEquals("", CountryData.getCode("Atlantis"));
        // Every entry's shown name leads back to its own English name and calling code.
        for (CountryData.Country country : CountryData.getCountries()) {
            String shown = CountryData.getCountryName(context, country.name);
            assertEquals(country.name, CountryData.getEnName(context, shown));
            assertEquals(country.code, CountryData.getCode(context, shown));
        }
    }

    @Test
    public void loadDataGroupsRunsOfTheFirstLetterInTableOrder() {
        ArrayList<CountryData> groups = CountryData.loadData();
        StringBuilder letters = new StringBuilder();
        int count = 0;
        for (CountryData group : groups) {
            letters.append(group.groupName);
            count += group.countries.size();
        }
        // Groups follow runs of one first letter in table order, so U comes twice, after V and
        // again after Y, and no W or X group exists. The sizes add up to the number of countries.
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVYUZ", letters.toString());
        assertEquals(CountryData.getCountries().size(), count);
    }

    @Test
    public void countryCodeComesFromStoreThenSimThenLocale() {
        Locale.setDefault(Locale.US);
        // With no stored code and no SIM operator, the locale's country gives 1, and this fallback
        // is not stored.
        assertEquals("1", CountryData.getCountryCode(context));
        assertEquals("", context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getString("country_code", ""));

        shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator("25001");
        // A SIM operator takes priority over the locale, and its code is stored in AccountPrefs.
        assertEquals("7", CountryData.getCountryCode(context));
        assertEquals("7", context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getString("country_code", ""));

        CountryData.saveCountryCode(context, "44");
        // A saved code takes priority over the SIM.
        assertEquals("44", CountryData.getCountryCode(context));
    }
}
