/*
 * Static lookup tables for countries and US telephone area codes, with read-only lookups over
 * them. Lookups by ISO code go through row(), which scans COUNTRY_CODES, and then column(), which
 * picks one cell and turns an empty cell into null. Lookups by name go through rowByName(), which
 * compares names after key() has normalised them. CONTINENT_COUNTRIES is derived from
 * COUNTRY_CODES when the class loads, so it must be declared after that table. Every lookup is a
 * linear scan, and none of them changes the tables.
 */
package com.telnorix.util;

import java.util.Locale;

/**
 * Country tables: ISO 3166 codes and names, continents, international dialling codes and main
 * languages, and the telephone area codes of the US states.
 */
public class Countries {
    /**
     * The continents; the first six follow TimedateLoader.CAPITAL_TARGETS.
     */
    public static final String[] CONTINENTS = new String[] { "Africa", "North America",
            "South America", "Asia", "Australasia", "Europe", "Antarctica" };

    /**
     * One row per country: ISO code, name, continent, country calling code (empty when it has
     * none), main language (ISO 639), other names it is known by separated by '|'.
     */
    public static final String[][] COUNTRY_CODES = new String[][] {
        {"AO", "Angola", "Africa", "244", "pt", "Republic of Angola"},
        {"BF", "Burkina Faso", "Africa", "226", "fr", ""},
        {"BI", "Burundi", "Africa", "257", "rn", "Republic of Burundi"},
        {"BJ", "Benin", "Africa", "229", "fr", "Republic of Benin"},
        {"BW", "Botswana", "Africa", "267", "en", "Republic of Botswana"},
        {"CD", "Congo, The Democratic Republic of the", "Africa", "243", "sw", "Congo - Kinshasa|Congo, Democratic Republic|Democratic Republic of the Congo|Zaire"},
        {"CF", "Central African Republic", "Africa", "236", "fr", ""},
        {"CG", "Congo", "Africa", "242", "fr", "Congo - Brazzaville|Republic of the Congo|Congo, Republic|Congo-Brazzaville"},
        {"CI", "C\u00f4te d'Ivoire", "Africa", "225", "fr", "C\u00f4te d\u2019Ivoire|Republic of C\u00f4te d'Ivoire|Ivory Coast|Cote d'Ivoire"},
        {"CM", "Cameroon", "Africa", "237", "fr", "Republic of Cameroon"},
        {"CV", "Cabo Verde", "Africa", "238", "pt", "Cape Verde|Republic of Cabo Verde"},
        {"DJ", "Djibouti", "Africa", "253", "aa", "Republic of Djibouti"},
        {"DZ", "Algeria", "Africa", "213", "ar", "People's Democratic Republic of Algeria"},
        {"EG", "Egypt", "Africa", "20", "ar", "Arab Republic of Egypt"},
        {"EH", "Western Sahara", "Africa", "212", "ar", ""},
        {"ER", "Eritrea", "Africa", "291", "ti", "the State of Eritrea"},
        {"ET", "Ethiopia", "Africa", "251", "am", "Federal Democratic Republic of Ethiopia"},
        {"GA", "Gabon", "Africa", "241", "fr", "Gabonese Republic"},
        {"GH", "Ghana", "Africa", "233", "ak", "Republic of Ghana"},
        {"GM", "Gambia", "Africa", "220", "en", "Republic of the Gambia|The Gambia"},
        {"GN", "Guinea", "Africa", "224", "fr", "Republic of Guinea"},
        {"GQ", "Equatorial Guinea", "Africa", "240", "es", "Republic of Equatorial Guinea"},
        {"GW", "Guinea-Bissau", "Africa", "245", "pt", "Republic of Guinea-Bissau"},
        {"IO", "British Indian Ocean Territory", "Africa", "246", "en", ""},
        {"KE", "Kenya", "Africa", "254", "sw", "Republic of Kenya"},
        {"KM", "Comoros", "Africa", "269", "ar", "Union of the Comoros"},
        {"LR", "Liberia", "Africa", "231", "en", "Republic of Liberia"},
        {"LS", "Lesotho", "Africa", "266", "st", "Kingdom of Lesotho"},
        {"LY", "Libya", "Africa", "218", "ar", "Libyan Arab Jamahiriya"},
        {"MA", "Morocco", "Africa", "212", "ar", "Kingdom of Morocco"},
        {"MG", "Madagascar", "Africa", "261", "mg", "Republic of Madagascar"},
        {"ML", "Mali", "Africa", "223", "bm", "Republic of Mali"},
        {"MR", "Mauritania", "Africa", "222", "ar", "Islamic Republic of Mauritania"},
        {"MU", "Mauritius", "Africa", "230", "mfe", "Republic of Mauritius"},
        {"MW", "Malawi", "Africa", "265", "en", "Republic of Malawi"},
        {"MZ", "Mozambique", "Africa", "258", "pt", "Republic of Mozambique"},
        {"NA", "Namibia", "Africa", "264", "af", "Republic of Namibia"},
        {"NE", "Niger", "Africa", "227", "ha", "Republic of the Niger"},
        {"NG", "Nigeria", "Africa", "234", "en", "Federal Republic of Nigeria"},
        {"RE", "R\u00e9union", "Africa", "262", "fr", ""},
        {"RW", "Rwanda", "Africa", "250", "rw", "Rwandese Republic"},
        {"SC", "Seychelles", "Africa", "248", "fr", "Republic of Seychelles"},
        {"SD", "Sudan", "Africa", "249", "ar", "Republic of the Sudan"},
        {"SH", "Saint Helena, Ascension and Tristan da Cunha", "Africa", "290", "en", "St. Helena"},
        {"SL", "Sierra Leone", "Africa", "232", "kri", "Republic of Sierra Leone"},
        {"SN", "Senegal", "Africa", "221", "fr", "Republic of Senegal"},
        {"SO", "Somalia", "Africa", "252", "so", "Federal Republic of Somalia"},
        {"SS", "South Sudan", "Africa", "211", "ar", "Republic of South Sudan"},
        {"ST", "Sao Tome and Principe", "Africa", "239", "pt", "S\u00e3o Tom\u00e9 & Pr\u00edncipe|Democratic Republic of Sao Tome and Principe"},
        {"SZ", "Eswatini", "Africa", "268", "en", "Kingdom of Eswatini|Swaziland"},
        {"TD", "Chad", "Africa", "235", "fr", "Republic of Chad"},
        {"TF", "French Southern Territories", "Africa", "", "fr", ""},
        {"TG", "Togo", "Africa", "228", "fr", "Togolese Republic"},
        {"TN", "Tunisia", "Africa", "216", "ar", "Republic of Tunisia"},
        {"TZ", "Tanzania, United Republic of", "Africa", "255", "sw", "Tanzania|United Republic of Tanzania"},
        {"UG", "Uganda", "Africa", "256", "sw", "Republic of Uganda"},
        {"YT", "Mayotte", "Africa", "262", "fr", ""},
        {"ZA", "South Africa", "Africa", "27", "en", "Republic of South Africa"},
        {"ZM", "Zambia", "Africa", "260", "bem", "Republic of Zambia"},
        {"ZW", "Zimbabwe", "Africa", "263", "sn", "Republic of Zimbabwe"},
        {"AG", "Antigua and Barbuda", "North America", "1", "en", "Antigua & Barbuda"},
        {"AI", "Anguilla", "North America", "1", "en", ""},
        {"AW", "Aruba", "North America", "297", "nl", ""},
        {"BB", "Barbados", "North America", "1", "en", ""},
        {"BL", "Saint Barth\u00e9lemy", "North America", "590", "fr", "St. Barth\u00e9lemy"},
        {"BM", "Bermuda", "North America", "1", "en", ""},
        {"BQ", "Bonaire, Sint Eustatius and Saba", "North America", "599", "pap", "Caribbean Netherlands"},
        {"BS", "Bahamas", "North America", "1", "en", "Commonwealth of the Bahamas|The Bahamas"},
        {"BZ", "Belize", "North America", "501", "en", ""},
        {"CA", "Canada", "North America", "1", "en", ""},
        {"CR", "Costa Rica", "North America", "506", "es", "Republic of Costa Rica"},
        {"CU", "Cuba", "North America", "53", "es", "Republic of Cuba"},
        {"CW", "Cura\u00e7ao", "North America", "599", "pap", ""},
        {"DM", "Dominica", "North America", "1", "en", "Commonwealth of Dominica"},
        {"DO", "Dominican Republic", "North America", "1", "es", ""},
        {"GD", "Grenada", "North America", "1", "en", ""},
        {"GL", "Greenland", "North America", "299", "kl", ""},
        {"GP", "Guadeloupe", "North America", "590", "fr", ""},
        {"GT", "Guatemala", "North America", "502", "es", "Republic of Guatemala"},
        {"HN", "Honduras", "North America", "504", "es", "Republic of Honduras"},
        {"HT", "Haiti", "North America", "509", "ht", "Republic of Haiti"},
        {"JM", "Jamaica", "North America", "1", "en", ""},
        {"KN", "Saint Kitts and Nevis", "North America", "1", "en", "St. Kitts & Nevis"},
        {"KY", "Cayman Islands", "North America", "1", "en", ""},
        {"LC", "Saint Lucia", "North America", "1", "en", "St. Lucia"},
        {"MF", "Saint Martin (French part)", "North America", "590", "fr", "St. Martin"},
        {"MQ", "Martinique", "North America", "596", "fr", ""},
        {"MS", "Montserrat", "North America", "1", "en", ""},
        {"MX", "Mexico", "North America", "52", "es", "United Mexican States"},
        {"NI", "Nicaragua", "North America", "505", "es", "Republic of Nicaragua"},
        {"PA", "Panama", "North America", "507", "es", "Republic of Panama"},
        {"PM", "Saint Pierre and Miquelon", "North America", "508", "fr", "St. Pierre & Miquelon"},
        {"PR", "Puerto Rico", "North America", "1", "es", ""},
        {"SV", "El Salvador", "North America", "503", "es", "Republic of El Salvador"},
        {"SX", "Sint Maarten (Dutch part)", "North America", "1", "en", "Sint Maarten"},
        {"TC", "Turks and Caicos Islands", "North America", "1", "en", "Turks & Caicos Islands"},
        {"TT", "Trinidad and Tobago", "North America", "1", "en", "Trinidad & Tobago|Republic of Trinidad and Tobago"},
        {"US", "United States", "North America", "1", "en", "United States of America|USA"},
        {"VC", "Saint Vincent and the Grenadines", "North America", "1", "en", "St. Vincent & Grenadines"},
        {"VG", "Virgin Islands, British", "North America", "1", "en", "British Virgin Islands"},
        {"VI", "Virgin Islands, U.S.", "North America", "1", "en", "U.S. Virgin Islands|Virgin Islands of the United States"},
        {"AR", "Argentina", "South America", "54", "es", "Argentine Republic"},
        {"BO", "Bolivia, Plurinational State of", "South America", "591", "es", "Bolivia|Plurinational State of Bolivia"},
        {"BR", "Brazil", "South America", "55", "pt", "Federative Republic of Brazil"},
        {"BV", "Bouvet Island", "South America", "", "en", ""},
        {"CL", "Chile", "South America", "56", "es", "Republic of Chile"},
        {"CO", "Colombia", "South America", "57", "es", "Republic of Colombia"},
        {"EC", "Ecuador", "South America", "593", "es", "Republic of Ecuador"},
        {"FK", "Falkland Islands (Malvinas)", "South America", "500", "en", "Falkland Islands"},
        {"GF", "French Guiana", "South America", "594", "fr", ""},
        {"GS", "South Georgia and the South Sandwich Islands", "South America", "", "en", "South Georgia & South Sandwich Islands"},
        {"GY", "Guyana", "South America", "592", "en", "Republic of Guyana"},
        {"PE", "Peru", "South America", "51", "es", "Republic of Peru"},
        {"PY", "Paraguay", "South America", "595", "gn", "Republic of Paraguay"},
        {"SR", "Suriname", "South America", "597", "nl", "Republic of Suriname"},
        {"UY", "Uruguay", "South America", "598", "es", "Eastern Republic of Uruguay"},
        {"VE", "Venezuela, Bolivarian Republic of", "South America", "58", "es", "Venezuela|Bolivarian Republic of Venezuela"},
        {"AE", "United Arab Emirates", "Asia", "971", "ar", "UAE"},
        {"AF", "Afghanistan", "Asia", "93", "fa", "Islamic Republic of Afghanistan"},
        {"AM", "Armenia", "Asia", "374", "hy", "Republic of Armenia"},
        {"AZ", "Azerbaijan", "Asia", "994", "az", "Republic of Azerbaijan"},
        {"BD", "Bangladesh", "Asia", "880", "bn", "People's Republic of Bangladesh"},
        {"BH", "Bahrain", "Asia", "973", "ar", "Kingdom of Bahrain"},
        {"BN", "Brunei Darussalam", "Asia", "673", "ms", "Brunei"},
        {"BT", "Bhutan", "Asia", "975", "dz", "Kingdom of Bhutan"},
        {"CN", "China", "Asia", "86", "zh", "People's Republic of China"},
        {"CY", "Cyprus", "Asia", "357", "el", "Republic of Cyprus"},
        {"GE", "Georgia", "Asia", "995", "ka", ""},
        {"HK", "Hong Kong", "Asia", "852", "zh", "Hong Kong SAR China|Hong Kong Special Administrative Region of China"},
        {"ID", "Indonesia", "Asia", "62", "id", "Republic of Indonesia"},
        {"IL", "Israel", "Asia", "972", "he", "State of Israel"},
        {"IN", "India", "Asia", "91", "hi", "Republic of India"},
        {"IQ", "Iraq", "Asia", "964", "ar", "Republic of Iraq"},
        {"IR", "Iran, Islamic Republic of", "Asia", "98", "fa", "Iran|Islamic Republic of Iran"},
        {"JO", "Jordan", "Asia", "962", "ar", "Hashemite Kingdom of Jordan"},
        {"JP", "Japan", "Asia", "81", "ja", ""},
        {"KG", "Kyrgyzstan", "Asia", "996", "ky", "Kyrgyz Republic"},
        {"KH", "Cambodia", "Asia", "855", "km", "Kingdom of Cambodia"},
        {"KP", "Korea, Democratic People's Republic of", "Asia", "850", "ko", "North Korea|Democratic People's Republic of Korea|Korea, North"},
        {"KR", "Korea, Republic of", "Asia", "82", "ko", "South Korea|Korea, South|Republic of Korea"},
        {"KW", "Kuwait", "Asia", "965", "ar", "State of Kuwait"},
        {"KZ", "Kazakhstan", "Asia", "7", "ru", "Republic of Kazakhstan"},
        {"LA", "Lao People's Democratic Republic", "Asia", "856", "lo", "Laos"},
        {"LB", "Lebanon", "Asia", "961", "ar", "Lebanese Republic"},
        {"LK", "Sri Lanka", "Asia", "94", "si", "Democratic Socialist Republic of Sri Lanka"},
        {"MM", "Myanmar", "Asia", "95", "my", "Myanmar (Burma)|Republic of Myanmar|Burma"},
        {"MN", "Mongolia", "Asia", "976", "mn", ""},
        {"MO", "Macao", "Asia", "853", "zh", "Macao SAR China|Macao Special Administrative Region of China"},
        {"MV", "Maldives", "Asia", "960", "dv", "Republic of Maldives"},
        {"MY", "Malaysia", "Asia", "60", "ms", ""},
        {"NP", "Nepal", "Asia", "977", "ne", "Federal Democratic Republic of Nepal"},
        {"OM", "Oman", "Asia", "968", "ar", "Sultanate of Oman"},
        {"PH", "Philippines", "Asia", "63", "fil", "Republic of the Philippines"},
        {"PK", "Pakistan", "Asia", "92", "ur", "Islamic Republic of Pakistan"},
        {"PS", "Palestine, State of", "Asia", "970", "ar", "Palestinian Territories|the State of Palestine|Palestine"},
        {"QA", "Qatar", "Asia", "974", "ar", "State of Qatar"},
        {"SA", "Saudi Arabia", "Asia", "966", "ar", "Kingdom of Saudi Arabia"},
        {"SG", "Singapore", "Asia", "65", "en", "Republic of Singapore"},
        {"SY", "Syrian Arab Republic", "Asia", "963", "ar", "Syria"},
        {"TH", "Thailand", "Asia", "66", "th", "Kingdom of Thailand"},
        {"TJ", "Tajikistan", "Asia", "992", "tg", "Republic of Tajikistan"},
        {"TL", "Timor-Leste", "Asia", "670", "pt", "Democratic Republic of Timor-Leste|East Timor"},
        {"TM", "Turkmenistan", "Asia", "993", "tk", ""},
        {"TR", "T\u00fcrkiye", "Asia", "90", "tr", "Turkey|Republic of T\u00fcrkiye"},
        {"TW", "Taiwan, Province of China", "Asia", "886", "zh", "Taiwan"},
        {"UZ", "Uzbekistan", "Asia", "998", "uz", "Republic of Uzbekistan"},
        {"VN", "Viet Nam", "Asia", "84", "vi", "Vietnam|Socialist Republic of Viet Nam"},
        {"YE", "Yemen", "Asia", "967", "ar", "Republic of Yemen"},
        {"AS", "American Samoa", "Australasia", "1", "sm", ""},
        {"AU", "Australia", "Australasia", "61", "en", ""},
        {"CC", "Cocos (Keeling) Islands", "Australasia", "61", "ms", ""},
        {"CK", "Cook Islands", "Australasia", "682", "en", ""},
        {"CX", "Christmas Island", "Australasia", "61", "en", ""},
        {"FJ", "Fiji", "Australasia", "679", "en", "Republic of Fiji"},
        {"FM", "Micronesia, Federated States of", "Australasia", "691", "en", "Micronesia|Federated States of Micronesia"},
        {"GU", "Guam", "Australasia", "1", "en", ""},
        {"HM", "Heard Island and McDonald Islands", "Australasia", "", "en", "Heard & McDonald Islands"},
        {"KI", "Kiribati", "Australasia", "686", "en", "Republic of Kiribati"},
        {"MH", "Marshall Islands", "Australasia", "692", "en", "Republic of the Marshall Islands"},
        {"MP", "Northern Mariana Islands", "Australasia", "1", "en", "Commonwealth of the Northern Mariana Islands"},
        {"NC", "New Caledonia", "Australasia", "687", "fr", ""},
        {"NF", "Norfolk Island", "Australasia", "672", "en", ""},
        {"NR", "Nauru", "Australasia", "674", "en", "Republic of Nauru"},
        {"NU", "Niue", "Australasia", "683", "en", ""},
        {"NZ", "New Zealand", "Australasia", "64", "en", ""},
        {"PF", "French Polynesia", "Australasia", "689", "fr", ""},
        {"PG", "Papua New Guinea", "Australasia", "675", "tpi", "Independent State of Papua New Guinea"},
        {"PN", "Pitcairn", "Australasia", "64", "en", "Pitcairn Islands"},
        {"PW", "Palau", "Australasia", "680", "pau", "Republic of Palau"},
        {"SB", "Solomon Islands", "Australasia", "677", "en", ""},
        {"TK", "Tokelau", "Australasia", "690", "tkl", ""},
        {"TO", "Tonga", "Australasia", "676", "to", "Kingdom of Tonga"},
        {"TV", "Tuvalu", "Australasia", "688", "tvl", ""},
        {"UM", "United States Minor Outlying Islands", "Australasia", "", "en", "U.S. Outlying Islands"},
        {"VU", "Vanuatu", "Australasia", "678", "bi", "Republic of Vanuatu"},
        {"WF", "Wallis and Futuna", "Australasia", "681", "fr", "Wallis & Futuna"},
        {"WS", "Samoa", "Australasia", "685", "sm", "Independent State of Samoa"},
        {"AD", "Andorra", "Europe", "376", "ca", "Principality of Andorra"},
        {"AL", "Albania", "Europe", "355", "sq", "Republic of Albania"},
        {"AT", "Austria", "Europe", "43", "de", "Republic of Austria"},
        {"AX", "\u00c5land Islands", "Europe", "358", "sv", ""},
        {"BA", "Bosnia and Herzegovina", "Europe", "387", "bs", "Bosnia & Herzegovina|Republic of Bosnia and Herzegovina"},
        {"BE", "Belgium", "Europe", "32", "nl", "Kingdom of Belgium"},
        {"BG", "Bulgaria", "Europe", "359", "bg", "Republic of Bulgaria"},
        {"BY", "Belarus", "Europe", "375", "be", "Republic of Belarus"},
        {"CH", "Switzerland", "Europe", "41", "de", "Swiss Confederation"},
        {"CZ", "Czechia", "Europe", "420", "cs", "Czech Republic"},
        {"DE", "Germany", "Europe", "49", "de", "Federal Republic of Germany"},
        {"DK", "Denmark", "Europe", "45", "da", "Kingdom of Denmark"},
        {"EE", "Estonia", "Europe", "372", "et", "Republic of Estonia"},
        {"ES", "Spain", "Europe", "34", "es", "Kingdom of Spain"},
        {"FI", "Finland", "Europe", "358", "fi", "Republic of Finland"},
        {"FO", "Faroe Islands", "Europe", "298", "fo", ""},
        {"FR", "France", "Europe", "33", "fr", "French Republic"},
        {"GB", "United Kingdom", "Europe", "44", "en", "United Kingdom of Great Britain and Northern Ireland|UK|Great Britain|England"},
        {"GG", "Guernsey", "Europe", "44", "en", ""},
        {"GI", "Gibraltar", "Europe", "350", "en", ""},
        {"GR", "Greece", "Europe", "30", "el", "Hellenic Republic"},
        {"HR", "Croatia", "Europe", "385", "hr", "Republic of Croatia"},
        {"HU", "Hungary", "Europe", "36", "hu", ""},
        {"IE", "Ireland", "Europe", "353", "en", ""},
        {"IM", "Isle of Man", "Europe", "44", "en", ""},
        {"IS", "Iceland", "Europe", "354", "is", "Republic of Iceland"},
        {"IT", "Italy", "Europe", "39", "it", "Italian Republic"},
        {"JE", "Jersey", "Europe", "44", "en", ""},
        {"LI", "Liechtenstein", "Europe", "423", "de", "Principality of Liechtenstein"},
        {"LT", "Lithuania", "Europe", "370", "lt", "Republic of Lithuania"},
        {"LU", "Luxembourg", "Europe", "352", "fr", "Grand Duchy of Luxembourg"},
        {"LV", "Latvia", "Europe", "371", "lv", "Republic of Latvia"},
        {"MC", "Monaco", "Europe", "377", "fr", "Principality of Monaco"},
        {"MD", "Moldova, Republic of", "Europe", "373", "ro", "Moldova|Republic of Moldova"},
        {"ME", "Montenegro", "Europe", "382", "sr", ""},
        {"MK", "North Macedonia", "Europe", "389", "mk", "Republic of North Macedonia|Macedonia|Macedonia, The Former Yugoslav Republic of"},
        {"MT", "Malta", "Europe", "356", "mt", "Republic of Malta"},
        {"NL", "Netherlands", "Europe", "31", "nl", "Kingdom of the Netherlands|Holland"},
        {"NO", "Norway", "Europe", "47", "nb", "Kingdom of Norway"},
        {"PL", "Poland", "Europe", "48", "pl", "Republic of Poland"},
        {"PT", "Portugal", "Europe", "351", "pt", "Portuguese Republic"},
        {"RO", "Romania", "Europe", "40", "ro", ""},
        {"RS", "Serbia", "Europe", "381", "sr", "Republic of Serbia"},
        {"RU", "Russian Federation", "Europe", "7", "ru", "Russia"},
        {"SE", "Sweden", "Europe", "46", "sv", "Kingdom of Sweden"},
        {"SI", "Slovenia", "Europe", "386", "sl", "Republic of Slovenia"},
        {"SJ", "Svalbard and Jan Mayen", "Europe", "47", "nb", "Svalbard & Jan Mayen"},
        {"SK", "Slovakia", "Europe", "421", "sk", "Slovak Republic"},
        {"SM", "San Marino", "Europe", "378", "it", "Republic of San Marino"},
        {"UA", "Ukraine", "Europe", "380", "uk", ""},
        {"VA", "Holy See (Vatican City State)", "Europe", "39", "it", "Vatican City|Vatican"},
        {"AQ", "Antarctica", "Antarctica", "672", "en", ""},
    };

    /**
     * Rows of {continent, country code}, in the order of COUNTRY_CODES.
     */
    public static final String[][] CONTINENT_COUNTRIES = new String[COUNTRY_CODES.length][];
    static {
        // Static initialisers run in textual order, so COUNTRY_CODES is already filled here;
        // moving this block above that declaration would fail at class load. Each entry is a new
        // two-element array that takes columns 2 and 0 of the matching row, in that order, so the
        // first row gives {"Africa", "AO"}. The table keeps the order of COUNTRY_CODES and its
        // length.
        for (int i = 0; i < COUNTRY_CODES.length; i++)
            CONTINENT_COUNTRIES[i] = new String[] { COUNTRY_CODES[i][2], COUNTRY_CODES[i][0] };
    }

    /**
     * The telephone area codes of each US state (and DC), separated by spaces.
     */
    private static final String[][] US_AREA_CODES = new String[][] {
        {"AK", "907"},
        {"AL", "205 251 256 334 659 938"},
        {"AR", "327 479 501 870"},
        {"AZ", "480 520 602 623 928"},
        {"CA", "209 213 279 310 323 341 350 369 408 415 424 442 510 530 559 562 619 626 628 650 657 661 669 707 714 747 760 805 818 820 831 840 858 909 916 925 949 951"},
        {"CO", "303 719 720 748 970 983"},
        {"CT", "203 475 860 959"},
        {"DC", "202 771"},
        {"DE", "302"},
        {"FL", "239 305 321 324 352 386 407 448 561 645 656 689 727 754 772 786 813 850 863 904 941 954"},
        {"GA", "229 404 470 478 678 706 762 770 912 943"},
        {"HI", "808"},
        {"IA", "319 515 563 641 712"},
        {"ID", "208 986"},
        {"IL", "217 224 309 312 331 447 464 618 630 708 730 773 779 815 847 872"},
        {"IN", "219 260 317 463 574 765 812 930"},
        {"KS", "316 620 785 913"},
        {"KY", "270 364 502 606 859"},
        {"LA", "225 318 337 504 985"},
        {"MA", "339 351 413 508 617 774 781 857 978"},
        {"MD", "227 240 301 410 443 667"},
        {"ME", "207"},
        {"MI", "231 248 269 313 517 586 616 734 810 906 947 989"},
        {"MN", "218 320 507 612 651 763 952"},
        {"MO", "235 314 417 557 573 636 660 816 975"},
        {"MS", "228 601 662 769"},
        {"MT", "406"},
        {"NC", "252 336 472 704 743 828 910 919 980 984"},
        {"ND", "701"},
        {"NE", "308 402 531"},
        {"NH", "603"},
        {"NJ", "201 551 609 640 732 848 856 862 908 973"},
        {"NM", "505 575"},
        {"NV", "702 725 775"},
        {"NY", "212 315 329 332 347 363 516 518 585 607 631 646 680 716 718 838 845 914 917 929 934"},
        {"OH", "216 220 234 283 326 330 380 419 440 513 567 614 740 937"},
        {"OK", "405 539 572 580 918"},
        {"OR", "458 503 541 971"},
        {"PA", "215 223 267 272 412 445 484 570 582 610 717 724 814 835 878"},
        {"RI", "401"},
        {"SC", "803 821 839 843 854 864"},
        {"SD", "605"},
        {"TN", "423 615 629 731 865 901 931"},
        {"TX", "210 214 254 281 325 346 361 409 430 432 469 512 682 713 726 737 806 817 830 832 903 915 936 940 945 956 972 979"},
        {"UT", "385 435 801"},
        {"VA", "276 434 540 571 686 703 757 804 826 948"},
        {"VT", "802"},
        {"WA", "206 253 360 425 509 564"},
        {"WI", "262 274 353 414 534 608 715 920"},
        {"WV", "304 681"},
        {"WY", "307"},
    };

    /**
     * Returns the matching row array of COUNTRY_CODES itself, with column 0 compared ignoring case
     * after trimming the argument. If two rows had the same code, the first one would win.
     */
    private static String[] row(String code) {
        // A null code gives null here, before code.trim() could throw, so every public lookup by
        // code returns null for null.
        if (code == null)
            return null;
        // A linear scan over the whole table; the argument is trimmed again on each pass, so " gb
        // " and "GB" both find the United Kingdom row.
        for (int i = 0; i < COUNTRY_CODES.length; i++)
            if (COUNTRY_CODES[i][0].equalsIgnoreCase(code.trim()))
                return COUNTRY_CODES[i];
        // An unknown code, a blank one or a country name gives null, and column() then passes that
        // null on.
        return null;
    }

    /**
     * A name reduced to its lower-case letters and digits, one space between words, so that
     * "Korea, Republic of" and "Korea Republic of" match.
     */
    private static String key(String name) {
        // Builds the normalised form that rowByName() compares on both sides, so the input and the
        // table names must go through this same method.
        StringBuffer sb = new StringBuffer();
        // toLowerCase() with no argument follows the default locale. Space, tab, comma, period,
        // semicolon, colon, both apostrophes, parentheses, hyphen, ampersand and slash only
        // separate words and never appear in the key. So "Guinea-Bissau" and "Guinea Bissau"
        // compare equal, and the straight and curly apostrophes in "Côte d'Ivoire" do too.
        // Accented letters are kept, so "Cote d'Ivoire" differs from "Côte d'Ivoire", and the
        // table lists it as another name for that reason. "&" is dropped rather than turned into
        // "and", so "Bosnia & Herzegovina" needs its own entry.
        String[] words = StringHelper.split(name.toLowerCase(), " \t,.;:'\u2019()-&/");
        // Puts exactly one space between words and none at the start, so the key does not depend
        // on how many separators stood between words in the input.
        for (int i = 0; i < words.length; i++)
            sb.append(i > 0 ? " " : "").append(words[i]);
        // For example, "Korea, Republic of" becomes the lower-case words korea, republic and of,
        // joined by single spaces.
        return sb.toString();
    }

    /**
     * Finds a country by its name or one of its other names, ignoring case and punctuation.
     */
    private static String[] rowByName(String name) {
        // A null name gives null, before key() would call toLowerCase() on it.
        if (name == null)
            return null;
        // The argument is normalised once, but each table name is normalised again on every
        // comparison, so one call does work in proportion to all names and other names in the
        // table.
        name = key(name);
        // First pass, over official names only. An official name therefore always wins over
        // another row's alias, whatever order the rows are in.
        for (int i = 0; i < COUNTRY_CODES.length; i++) {
            // With "Viet Nam" as input, this pass already returns the VN row.
            if (key(COUNTRY_CODES[i][1]).equals(name))
                return COUNTRY_CODES[i];
        }
        // Second pass, reached only when no official name matched. It tries the '|'-separated
        // other names in column 5, row by row, and the first row with a matching name wins.
        for (int i = 0; i < COUNTRY_CODES.length; i++) {
            // Column 5 holds the other names. "Burma" finds nothing in the first pass and matches
            // the MM row here.
            String[] names = StringHelper.fsplit(COUNTRY_CODES[i][5], "|");
            // Each other name is normalised the same way, so "Korea, South" and "korea south" both
            // reach the KR row.
            for (int j = 0; j < names.length; j++)
                if (key(names[j]).equals(name))
                    return COUNTRY_CODES[i];
        }
        // No official name or other name matched, and callers decide what to do with that.
        return null;
    }

    /**
     * col indexes a COUNTRY_CODES row: 1 name, 2 continent, 3 calling code, 4 language. Other
     * columns are not range-checked here.
     */
    private static String column(String code, int col) {
        // Goes through row(), so the code is trimmed and compared ignoring case, and null stays
        // null.
        String[] r = row(code);
        // Empty cells count as missing. getDialCode("TF") gives null because that row has no
        // calling code, and an unknown code also gives null.
        return r == null || r[col].length() == 0 ? null : r[col];
    }

    /**
     * @return the name of the country with this ISO code, or null
     */
    public static String getCountry(String code) {
        // For example, "de" gives "Germany", and "XX" gives null.
        return column(code, 1);
    }

    /**
     * @return the ISO code of the country with this name (or another name of it), or null
     */
    public static String getCode(String countryName) {
        // Column 0 of the row that rowByName() found, so "Holland" gives "NL" through the
        // other-name pass.
        String[] r = rowByName(countryName);
        // An unknown name gives null here, while getOfficialCountryName() returns the name
        // instead.
        return r == null ? null : r[0];
    }

    /**
     * Turns another name of a country (e.g. "Burma", "Korea, South") into the name used in
     * this table. An unknown name is returned as it is, trimmed (the callers report it); null
     * or "" gives null.
     */
    public static String getOfficialCountryName(String name) {
        // The blank check is made before rowByName(), so a name of only spaces gives null rather
        // than being searched for.
        if (name == null || name.trim().length() == 0)
            return null;
        // Uses the same two passes as getCode(), so an official name takes priority over other
        // names.
        String[] r = rowByName(name);
        // A known name gives the official spelling in column 1 ("Korea, South" gives "Korea,
        // Republic of"). An unknown one comes back trimmed, so "  Narnia " gives "Narnia".
        return r == null ? name.trim() : r[1];
    }

    /**
     * Returns column 2 as stored. For example, "AQ" gives "Antarctica" and "TR" gives "Asia". Null
     * means the code is unknown.
     */
    public static String getContinent(String code) {
        // The continent names in the rows use the same spellings as CONTINENTS, so the result can
        // be compared with those entries.
        return column(code, 2);
    }

    /**
     * @return the country calling code, e.g. "44" for GB, or null
     */
    public static String getDialCode(String code) {
        // Calling codes are shared: "US", "CA", "JM" and more give "1", and "RE" and "YT" give
        // "262". A calling code therefore cannot be mapped back to one country.
        return column(code, 3);
    }

    /**
     * @return the prefix that dials the country from abroad, e.g. "+44" for GB, or null
     */
    public static String getPhonePrefix(String code) {
        // Relies on getDialCode() giving null for both unknown codes and empty cells, so "BV"
        // gives null, not "+".
        String dial = getDialCode(code);
        // For example, "US" gives "+1" and "gb" gives "+44".
        return dial == null ? null : "+" + dial;
    }

    /**
     * @return the main language (ISO 639 code) spoken in the country, or null
     */
    public static String getLanguage(String code) {
        // Only one language per country is stored, so "BE" gives "nl" and "CH" gives "de".
        return column(code, 4);
    }

    /**
     * @return the locale of the country's main language, or null for an unknown country
     */
    public static Locale getLocale(String code) {
        // If the language is non-null, the code was found, so code cannot be null on the next
        // line.
        String lang = getLanguage(code);
        // The country part is the trimmed, upper-cased argument, so " gb" gives the locale en_GB.
        // The language value is passed on exactly as stored in column 4.
        return lang == null ? null : new Locale(lang, code.trim().toUpperCase());
    }

    /**
     * @return the telephone area codes of a US state (two-letter code), or null
     */
    public static String[] getAreaCodes(String stateCode) {
        // A null state gives null, before stateCode.trim() could throw.
        if (stateCode == null)
            return null;
        // Matches two-letter state codes ignoring case. These overlap ISO country codes: "GA" is
        // Georgia here but Gabon in COUNTRY_CODES, so callers must know which table a code belongs
        // to.
        for (int i = 0; i < US_AREA_CODES.length; i++)
            if (US_AREA_CODES[i][0].equalsIgnoreCase(stateCode.trim()))
                return StringHelper.split(US_AREA_CODES[i][1], " ");
        // An unknown state gives null, and so does a code not listed in US_AREA_CODES, such as
        // "PR". A state that is found gives its codes split at spaces, so "DC" gives "202" and
        // "771".
        return null;
    }
}
