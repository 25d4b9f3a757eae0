/*
 * Builds a lookup table, once at class initialisation, from short country-code strings to the
 * drawable resource IDs of flag images. The static block fills the public map with one put per
 * entry, and callers read it directly through CountryFlagMap.flagsByCode.get. No method wraps the
 * lookup. Keys are compared exactly with String.equals, so case, length and leading zeros all
 * matter, and a code that is not in the table yields null rather than any default flag.
 */
package com.welravo.instavoice.constants;

import com.welravo.instavoice.nbv2.R;

import java.util.HashMap;

/**
 * Holds only static state. No constructor is declared, so Java supplies a public no-argument one,
 * but nothing here needs an instance.
 */
public class CountryFlagMap {

    /**
     * Starts as null, but the static block replaces it before any outside code can read it,
     * because class initialisation runs the field initialiser and then the block in textual order.
     * The field is public and not final, so every reader shares this one map, and any class can
     * reassign it or add and remove entries at run time.
     */
    static public HashMap<String, Integer> flagsByCode = null;



    static {

        // HashMap keeps no insertion order, so iterating it gives entries in hash order, not the
        // order written below. Each value is autoboxed from the int resource ID to Integer, so a
        // caller writing int id = flagsByCode.get(code) throws NullPointerException when code is
        // absent, and should check for null first.
        flagsByCode = new HashMap<>();

        // Most keys are three lowercase letters, so a lookup with "AFG" or " afg" misses. A caller
        // whose codes may differ in case or carry spaces must trim and lower-case them first, for
        // example " AFG ".trim().toLowerCase() gives "afg".
        flagsByCode.put("afg", R.drawable.afghanistan);
        flagsByCode.put("alb", R.drawable.albania);
        flagsByCode.put("dza", R.drawable.algeria);
        flagsByCode.put("asm", R.drawable.american_samoa);
        flagsByCode.put("and", R.drawable.andorra);
        flagsByCode.put("ago", R.drawable.angola);
        flagsByCode.put("aia", R.drawable.anguilla);
        flagsByCode.put("ata", R.drawable.antarctica);
        flagsByCode.put("atg", R.drawable.antigua_and_barbuda);
        flagsByCode.put("arg", R.drawable.argentina);
        flagsByCode.put("arm", R.drawable.armenia);
        flagsByCode.put("abw", R.drawable.aruba);
        flagsByCode.put("aus", R.drawable.australia);
        flagsByCode.put("aut", R.drawable.austria);
        flagsByCode.put("aze", R.drawable.azerbaijan);
        flagsByCode.put("bhs", R.drawable.bahamas);
        flagsByCode.put("bhr", R.drawable.bahrain);
        flagsByCode.put("bgd", R.drawable.bangladesh);
        flagsByCode.put("brb", R.drawable.barbados);
        flagsByCode.put("blr", R.drawable.belarus);
        flagsByCode.put("bel", R.drawable.belgium);
        flagsByCode.put("blz", R.drawable.belize);
        flagsByCode.put("ben", R.drawable.benin);
        flagsByCode.put("bmu", R.drawable.bermuda);
        flagsByCode.put("btn", R.drawable.bhutan);
        flagsByCode.put("bol", R.drawable.bolivia);
        flagsByCode.put("bih", R.drawable.bosnia_and_herzegovina);
        flagsByCode.put("bwa", R.drawable.botswana);
        flagsByCode.put("bra", R.drawable.brazil);
        // Entries follow country-name order rather than key order, so vgb sits among the B
        // countries. Order has no effect on lookup, but a later put with a key that already exists
        // would silently replace the earlier resource ID.
        flagsByCode.put("vgb", R.drawable.virgin_islands_british);
        flagsByCode.put("brn", R.drawable.brunei);
        flagsByCode.put("bgr", R.drawable.bulgaria);
        flagsByCode.put("bfa", R.drawable.burkina_faso);
        flagsByCode.put("mmr", R.drawable.myanmar_burma);
        flagsByCode.put("bdi", R.drawable.burundi);
        // Each drawable identifier must match a resource file name exactly as spelled, such as
        // cambodja, or R.drawable fails to compile. Renaming a flag image therefore means changing
        // its identifier here as well.
        flagsByCode.put("khm", R.drawable.cambodja);
        flagsByCode.put("cmr", R.drawable.cameroon);
        flagsByCode.put("can", R.drawable.canada);
        flagsByCode.put("cpv", R.drawable.cape_verde);
        flagsByCode.put("cym", R.drawable.cayman_islands);
        flagsByCode.put("caf", R.drawable.central_african_republic);
        flagsByCode.put("tcd", R.drawable.chad);
        flagsByCode.put("chl", R.drawable.chile);
        flagsByCode.put("chn", R.drawable.china);
        flagsByCode.put("cxr", R.drawable.christmas);
        flagsByCode.put("cck", R.drawable.cocos_keeling);
        flagsByCode.put("col", R.drawable.colombia);
        flagsByCode.put("com", R.drawable.comoros);
        flagsByCode.put("cok", R.drawable.cook_islands);
        flagsByCode.put("crc", R.drawable.costa_rica);
        flagsByCode.put("hrv", R.drawable.croatia);
        flagsByCode.put("cub", R.drawable.cuba);
        flagsByCode.put("cyp", R.drawable.cyprus);
        flagsByCode.put("cze", R.drawable.czech_republic);
        // cod here and cog further down map to two different flag images. The keys differ by one
        // letter, so swapping them would show the wrong flag without any error.
        flagsByCode.put("cod", R.drawable.congo_kinshasa_zaire);
        flagsByCode.put("dnk", R.drawable.denmark);
        flagsByCode.put("dji", R.drawable.djibouti);
        flagsByCode.put("dma", R.drawable.dominica);
        flagsByCode.put("dom", R.drawable.dominican_republic);
        flagsByCode.put("ecu", R.drawable.ecuador);
        flagsByCode.put("egy", R.drawable.egypt);
        flagsByCode.put("slv", R.drawable.el_salvador);
        flagsByCode.put("gnq", R.drawable.equatorial_guinea);
        flagsByCode.put("eri", R.drawable.eritrea);
        flagsByCode.put("est", R.drawable.estonia);
        flagsByCode.put("eth", R.drawable.ethiopia);
        flagsByCode.put("flk", R.drawable.falkland_malvinas);
        flagsByCode.put("fro", R.drawable.faroes);
        flagsByCode.put("fji", R.drawable.fiji);
        flagsByCode.put("fin", R.drawable.finland);
        flagsByCode.put("fra", R.drawable.france);
        flagsByCode.put("pyf", R.drawable.french_polinesya);
        flagsByCode.put("gab", R.drawable.gabon);
        flagsByCode.put("gmb", R.drawable.gambia);
        flagsByCode.put("geo", R.drawable.georgia);
        flagsByCode.put("deu", R.drawable.germany);
        // This key is a digit string, not letters, so only the exact string "233" finds this flag.
        // A caller passing the letter-style code used by its neighbours gets null.
        flagsByCode.put("233", R.drawable.ghana);
        flagsByCode.put("gib", R.drawable.gibraltar);
        flagsByCode.put("grc", R.drawable.greece);
        flagsByCode.put("grl", R.drawable.greenland);
        flagsByCode.put("grd", R.drawable.grenada);
        flagsByCode.put("gum", R.drawable.guam);
        flagsByCode.put("gtm", R.drawable.guatemala);
        flagsByCode.put("gin", R.drawable.guinea);
        flagsByCode.put("gnb", R.drawable.guinea_bissau);
        flagsByCode.put("guy", R.drawable.guyana);
        flagsByCode.put("hti", R.drawable.haiti);
        flagsByCode.put("vat", R.drawable.vatican_city);
        flagsByCode.put("hnd", R.drawable.honduras);
        flagsByCode.put("hkg", R.drawable.hong_kong);
        flagsByCode.put("hun", R.drawable.hungary);
        // This key has two letters rather than three, so only "is" matches it. A three-letter
        // string does not match, because HashMap compares keys by equals and not by prefix.
        flagsByCode.put("is", R.drawable.iceland);
        // The leading zero is part of the key. "091" matches, but String.valueOf(91) gives "91",
        // which misses. A numeric code must be zero-padded to three digits first, for example
        // String.format("%03d", 91) gives "091".
        flagsByCode.put("091", R.drawable.india);
        flagsByCode.put("idn", R.drawable.indonesia);
        flagsByCode.put("irn", R.drawable.iran);
        flagsByCode.put("irq", R.drawable.iraq);
        flagsByCode.put("irl", R.drawable.ireland);
        flagsByCode.put("imn", R.drawable.isle_of_man);
        flagsByCode.put("isr", R.drawable.israel);
        flagsByCode.put("ita", R.drawable.italy);
        flagsByCode.put("civ", R.drawable.ivory);
        flagsByCode.put("jam", R.drawable.jamaica);
        flagsByCode.put("jpn", R.drawable.japan);
        flagsByCode.put("jey", R.drawable.jersey);
        flagsByCode.put("jor", R.drawable.jordan);
        flagsByCode.put("kaz", R.drawable.kazakhstan);
        flagsByCode.put("ken", R.drawable.kenya);
        flagsByCode.put("kir", R.drawable.kiribati);
        // Another digit-string key. Like the others it shares no form with the letter codes and is
        // found only as this exact string.
        flagsByCode.put("381", R.drawable.kosovo);
        flagsByCode.put("kwt", R.drawable.kuwait);
        flagsByCode.put("kgz", R.drawable.kyrgyzstan);
        flagsByCode.put("lao", R.drawable.laos);
        flagsByCode.put("lva", R.drawable.latvia);
        flagsByCode.put("lbn", R.drawable.lebanon);
        flagsByCode.put("lso", R.drawable.lesotho);
        flagsByCode.put("lbr", R.drawable.liberia);
        flagsByCode.put("lby", R.drawable.libya);
        flagsByCode.put("lie", R.drawable.liechtenstein);
        flagsByCode.put("ltu", R.drawable.lithuania);
        flagsByCode.put("lux", R.drawable.luxembourg);
        flagsByCode.put("mac", R.drawable.macao);
        flagsByCode.put("mkd", R.drawable.macedonia);
        flagsByCode.put("mdg", R.drawable.madagascar);
        flagsByCode.put("mwi", R.drawable.malawi);
        flagsByCode.put("mys", R.drawable.malaysia);
        flagsByCode.put("mdv", R.drawable.maldives);
        flagsByCode.put("mli", R.drawable.mali);
        flagsByCode.put("mlt", R.drawable.malta);
        flagsByCode.put("mhl", R.drawable.marshall_islands);
        flagsByCode.put("mrt", R.drawable.mauritania);
        flagsByCode.put("mus", R.drawable.mauritius);
        flagsByCode.put("myt", R.drawable.mayotte);
        flagsByCode.put("mex", R.drawable.mexico);
        flagsByCode.put("fsm", R.drawable.micronesia);
        flagsByCode.put("mda", R.drawable.moldova);
        flagsByCode.put("mco", R.drawable.monaco);
        flagsByCode.put("mng", R.drawable.mongolia);
        flagsByCode.put("mne", R.drawable.montenegro);
        flagsByCode.put("msr", R.drawable.montserrat);
        flagsByCode.put("mar", R.drawable.morocco);
        flagsByCode.put("moz", R.drawable.mozambique);
        flagsByCode.put("nam", R.drawable.namibia);
        flagsByCode.put("nru", R.drawable.nauru);
        flagsByCode.put("npl", R.drawable.nepal);
        flagsByCode.put("nld", R.drawable.netherlands);
        // Keys need not appear in any external list; whatever string is put here is exactly what
        // callers must pass to get this flag.
        flagsByCode.put("ant", R.drawable.netherlands_antilles);
        flagsByCode.put("ncl", R.drawable.new_caledonia);
        flagsByCode.put("nzl", R.drawable.new_zealand);
        flagsByCode.put("nic", R.drawable.nicaragua);
        flagsByCode.put("ner", R.drawable.niger);
        flagsByCode.put("nga", R.drawable.nigeria);
        flagsByCode.put("niu", R.drawable.niue);
        flagsByCode.put("nfk", R.drawable.norfolk);
        flagsByCode.put("prk", R.drawable.north_korea);
        flagsByCode.put("mnp", R.drawable.northern_mariana);
        flagsByCode.put("nor", R.drawable.norway);
        flagsByCode.put("omn", R.drawable.oman);
        flagsByCode.put("pak", R.drawable.pakistan);
        flagsByCode.put("plw", R.drawable.palau);
        flagsByCode.put("pan", R.drawable.panama);
        flagsByCode.put("png", R.drawable.papua_new_puinea);
        flagsByCode.put("pry", R.drawable.paraguay);
        flagsByCode.put("per", R.drawable.peru);
        flagsByCode.put("phl", R.drawable.philippines);
        flagsByCode.put("pcn", R.drawable.pitcairn);
        flagsByCode.put("pol", R.drawable.poland);
        flagsByCode.put("prt", R.drawable.portugal);
        flagsByCode.put("pri", R.drawable.puerto_rico);
        flagsByCode.put("qat", R.drawable.qatar);
        // cog appears here among the R countries although its key starts with c. Placement within
        // the block does not matter, only the key string does.
        flagsByCode.put("cog", R.drawable.congo_brazzaville);
        flagsByCode.put("rou", R.drawable.romania);
        flagsByCode.put("rus", R.drawable.russian_federation);
        flagsByCode.put("rwa", R.drawable.rwanda);
        flagsByCode.put("blm", R.drawable.saint_barthelemy);
        flagsByCode.put("shn", R.drawable.saint_helena);
        flagsByCode.put("kna", R.drawable.st_kitts_and_nevis);
        flagsByCode.put("lca", R.drawable.saint_lucia);
        flagsByCode.put("maf", R.drawable.saint_martin_french);
        flagsByCode.put("spm", R.drawable.saint_pierre_and_miquelon);
        flagsByCode.put("vct", R.drawable.st_vincent_and_the_grenadines);
        flagsByCode.put("wsm", R.drawable.samoa);
        flagsByCode.put("smr", R.drawable.san_marino);
        flagsByCode.put("stp", R.drawable.sao_tome_and_principe);
        flagsByCode.put("sau", R.drawable.saudi_arabia);
        flagsByCode.put("sen", R.drawable.senegal);
        // The resource identifier and the key are independent. Changing which image a key shows
        // means editing only the R.drawable reference on its line, and no other code.
        flagsByCode.put("srb", R.drawable.serbia_yugoslavia);
        flagsByCode.put("syc", R.drawable.seychelles);
        flagsByCode.put("sle", R.drawable.sierra_leone);
        flagsByCode.put("sgp", R.drawable.singapore);
        flagsByCode.put("svk", R.drawable.slovakia);
        flagsByCode.put("svn", R.drawable.slovenia);
        flagsByCode.put("slb", R.drawable.solomon_islands);
        flagsByCode.put("som", R.drawable.somalia);
        flagsByCode.put("zaf", R.drawable.south_africa);
        flagsByCode.put("kor", R.drawable.south_korea);
        flagsByCode.put("esp", R.drawable.spain);
        flagsByCode.put("lka", R.drawable.sri_lanka);
        flagsByCode.put("sdn", R.drawable.sudan);
        flagsByCode.put("sur", R.drawable.suriname);
        flagsByCode.put("swz", R.drawable.swaziland);
        flagsByCode.put("swe", R.drawable.sweden);
        flagsByCode.put("che", R.drawable.switzerland);
        flagsByCode.put("syr", R.drawable.syria);
        flagsByCode.put("twn", R.drawable.taiwan);
        flagsByCode.put("tjk", R.drawable.tajikistan);
        flagsByCode.put("tza", R.drawable.tanzania);
        flagsByCode.put("tha", R.drawable.thailand);
        flagsByCode.put("tls", R.drawable.timor_leste);
        flagsByCode.put("tgo", R.drawable.togo);
        flagsByCode.put("tkl", R.drawable.tokelau);
        flagsByCode.put("ton", R.drawable.tonga);
        flagsByCode.put("tto", R.drawable.trinidad_and_tobago);
        flagsByCode.put("tun", R.drawable.tunisia);
        flagsByCode.put("tur", R.drawable.turkey);
        flagsByCode.put("tkm", R.drawable.turkmenistan);
        flagsByCode.put("tca", R.drawable.turks_and_caicos_islands);
        flagsByCode.put("tuv", R.drawable.tuvalu);
        flagsByCode.put("uga", R.drawable.uganda);
        flagsByCode.put("ukr", R.drawable.ukraine);
        flagsByCode.put("are", R.drawable.uae);
        flagsByCode.put("gbr", R.drawable.uk);
        // "001" follows the same rule as "091". String.valueOf(1) gives "1", which misses, so
        // callers holding an int must pad it, for example String.format("%03d", 1) gives "001".
        flagsByCode.put("001", R.drawable.usa);
        flagsByCode.put("ury", R.drawable.uruguay);
        flagsByCode.put("vir", R.drawable.virgin_islands_us);
        flagsByCode.put("uzb", R.drawable.uzbekistan);
        flagsByCode.put("vut", R.drawable.vanutau);
        flagsByCode.put("ven", R.drawable.venezuela);
        flagsByCode.put("vnm", R.drawable.viet_nam);
        flagsByCode.put("wlf", R.drawable.wallis_and_futuna);
        flagsByCode.put("yem", R.drawable.yemen);
        flagsByCode.put("zmb", R.drawable.zambia);
        // This is the last put. Any code not listed above stays unmatched unless another class
        // adds an entry to the public map at run time, and get then returns null for it.
        flagsByCode.put("zwe", R.drawable.zimbabwe);
    }
}
