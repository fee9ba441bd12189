/*
 * Masks chat text in three ways. Entries of a shared censored-word list become four asterisks,
 * matched case-insensitively. Single digits become one asterisk each, and runs of seven or more
 * digits become nine asterisks. addAllCensoredWords must run before filterOutWordsAndDigits for
 * any word masking to happen; the digit filters use their own local lists. Matching is by
 * substring, not whole word, so "class" becomes "cl****" through "ass". The static methods share
 * the one static list, while filterPotentialPhoneNumbers is an instance method that reads no
 * shared state.
 */
package com.drarero.randomchat.utils;

import java.util.ArrayList;

public class StringFilter
{

    /**
     * Static and shared by every caller; its order matters, since filterOutWordsAndDigits replaces
     * entries one after another and an early match can hide a later entry.
     */
    public static ArrayList<String> CensoredWordsList = new ArrayList<>();
    /**
     * False while the list is being rebuilt and true once every entry is in, so callers can tell a
     * complete list from a partial or unloaded one.
     */
    public static boolean censoredWordsAdded = false;
    public static void addAllCensoredWords()
    {
        censoredWordsAdded = false;
        // Cleared first so a repeat call rebuilds the list instead of appending a second copy of
        // every entry.
        CensoredWordsList.clear();
        // Entries are used as regular expressions; all here are plain letters, digits and spaces,
        // so each matches literally.
        CensoredWordsList.add("sex");
        CensoredWordsList.add("rape");
        CensoredWordsList.add("horny");
        CensoredWordsList.add("dick");
        CensoredWordsList.add("cock");
        CensoredWordsList.add("pussy");
        CensoredWordsList.add("lick");
        CensoredWordsList.add("aunty");
        CensoredWordsList.add("housewife");
        CensoredWordsList.add("bbc");
        CensoredWordsList.add("babhi");
        CensoredWordsList.add("bhabhi");
        CensoredWordsList.add("boob");
        CensoredWordsList.add("babygirl");
        CensoredWordsList.add("baby girl");
        CensoredWordsList.add("randi");
        CensoredWordsList.add("lund");
        CensoredWordsList.add("chut");
        CensoredWordsList.add("underage");
        CensoredWordsList.add("fuck");
        // Each digit is also a censored word, so filterOutWordsAndDigits turns a digit into "****"
        // before its own digit pass runs.
        CensoredWordsList.add("0");
        CensoredWordsList.add("1");
        CensoredWordsList.add("2");
        CensoredWordsList.add("3");
        CensoredWordsList.add("4");
        CensoredWordsList.add("5");
        CensoredWordsList.add("6");
        CensoredWordsList.add("7");
        CensoredWordsList.add("8");
        CensoredWordsList.add("9");
        CensoredWordsList.add("teen");
        CensoredWordsList.add("daddy");
        CensoredWordsList.add("rand");
        CensoredWordsList.add("chodoge");
        CensoredWordsList.add("chudwaungi");
        CensoredWordsList.add("pani");
        CensoredWordsList.add("dirty");
        CensoredWordsList.add("role");
        CensoredWordsList.add("raand");
        CensoredWordsList.add("kutiya");
        CensoredWordsList.add("chud");
        CensoredWordsList.add("chod");
        CensoredWordsList.add("nude");
        CensoredWordsList.add("pic");
        CensoredWordsList.add("maze");
        CensoredWordsList.add("slave");
        CensoredWordsList.add("master");
        CensoredWordsList.add("naked");
        CensoredWordsList.add("mistress");
        CensoredWordsList.add("ass");
        CensoredWordsList.add("inch");
        CensoredWordsList.add("payas");
        CensoredWordsList.add("porn");
        CensoredWordsList.add("juicy");
        CensoredWordsList.add("married");
        CensoredWordsList.add("blowjob");
        CensoredWordsList.add("handjob");
        CensoredWordsList.add("hand job");
        CensoredWordsList.add("blow job");
        CensoredWordsList.add("hentai");
        CensoredWordsList.add("young");
        CensoredWordsList.add("escort");
        CensoredWordsList.add("callgirl");
        CensoredWordsList.add("call girl");
        CensoredWordsList.add("prostitute");
        CensoredWordsList.add("haram");
        CensoredWordsList.add("cp");
        CensoredWordsList.add("deep");
        CensoredWordsList.add("suck");
        CensoredWordsList.add("throat");
        CensoredWordsList.add("shaft");
        CensoredWordsList.add("lil");
        CensoredWordsList.add("thirt");
        CensoredWordsList.add("baby");
        CensoredWordsList.add("hot");
        CensoredWordsList.add("fetish");
        CensoredWordsList.add("rp");
        CensoredWordsList.add("aunti");
        CensoredWordsList.add("auntie");
        CensoredWordsList.add("gay");
        CensoredWordsList.add("lesbian");
        CensoredWordsList.add("little");
        CensoredWordsList.add("wet");
        CensoredWordsList.add("big");
        CensoredWordsList.add("small");
        CensoredWordsList.add("sis");
        CensoredWordsList.add("ball");
        CensoredWordsList.add("galli");
        CensoredWordsList.add("gaali");
        CensoredWordsList.add("satisfaction");
        CensoredWordsList.add("couple");
        CensoredWordsList.add("abusive");
        CensoredWordsList.add("husband");
        CensoredWordsList.add("rough");
        CensoredWordsList.add("visa");
        CensoredWordsList.add("devar");
        CensoredWordsList.add("khada");
        CensoredWordsList.add("lesbo");
        CensoredWordsList.add("hilata");
        CensoredWordsList.add("gandi");
        CensoredWordsList.add("gaand");
        CensoredWordsList.add("bha");
        CensoredWordsList.add("karegi");
        CensoredWordsList.add("call");
        CensoredWordsList.add("slut");
        CensoredWordsList.add("unsatisfied");
        CensoredWordsList.add("divorcee");
        CensoredWordsList.add("widow");
        CensoredWordsList.add("older");
        CensoredWordsList.add("pedo");
        CensoredWordsList.add("xxx");
        CensoredWordsList.add("top");
        CensoredWordsList.add("phile");
        CensoredWordsList.add("bottom");
        CensoredWordsList.add("dominant");
        CensoredWordsList.add("submissive");
        CensoredWordsList.add("nangi");
        CensoredWordsList.add("nasty");
        // "lick" comes earlier in the list, so "licking" is already "****ing" when this entry is
        // tried, and this entry never matches.
        CensoredWordsList.add("licking");
        CensoredWordsList.add("smell");
        CensoredWordsList.add("room");
        CensoredWordsList.add("service");
        CensoredWordsList.add("rate");
        CensoredWordsList.add("hard");
        CensoredWordsList.add("rod");
        CensoredWordsList.add("swap");
        CensoredWordsList.add("bitch");
        CensoredWordsList.add("trade");
        CensoredWordsList.add("cum");
        CensoredWordsList.add("gang");
        CensoredWordsList.add("bang");
        CensoredWordsList.add("cuckold");
        CensoredWordsList.add("molested");
        CensoredWordsList.add("incest");
        CensoredWordsList.add("mom");
        CensoredWordsList.add("strap");
        CensoredWordsList.add("dad");
        CensoredWordsList.add("son");
        CensoredWordsList.add("daughter");
        CensoredWordsList.add("uncle");
        CensoredWordsList.add("ddlg");
        // "married" appears twice, as do "little" and "big"; the later pass finds nothing left to
        // replace, so the duplicates change no output.
        CensoredWordsList.add("married");
        CensoredWordsList.add("dady");
        CensoredWordsList.add("bab");
        CensoredWordsList.add("bdsm");
        CensoredWordsList.add("yung");
        CensoredWordsList.add("shemale");
        CensoredWordsList.add("trans");
        CensoredWordsList.add("ladyboy");
        CensoredWordsList.add("minor");
        CensoredWordsList.add("cross dressing");
        CensoredWordsList.add("contact");
        CensoredWordsList.add("monetary");
        CensoredWordsList.add("kutta");
        CensoredWordsList.add("ghori");
        CensoredWordsList.add("ghora");
        CensoredWordsList.add("horse");
        CensoredWordsList.add("delivery");
        CensoredWordsList.add("drop box");
        CensoredWordsList.add("mega");
        CensoredWordsList.add("funk");
        CensoredWordsList.add("intercourse");
        CensoredWordsList.add("share");
        CensoredWordsList.add("display");
        CensoredWordsList.add("hung");
        CensoredWordsList.add("suicide");
        CensoredWordsList.add("exchange");
        CensoredWordsList.add("mature");
        CensoredWordsList.add("moan");
        CensoredWordsList.add("load");
        CensoredWordsList.add("penis");
        CensoredWordsList.add("vagina");
        CensoredWordsList.add("hindu");
        CensoredWordsList.add("muslim");
        CensoredWordsList.add("affair");
        CensoredWordsList.add("illegal");
        CensoredWordsList.add("jack off");
        CensoredWordsList.add("breast");
        CensoredWordsList.add("doodh");
        CensoredWordsList.add("school");
        CensoredWordsList.add("wife");
        CensoredWordsList.add("mother");
        CensoredWordsList.add("father");
        CensoredWordsList.add("sister");
        CensoredWordsList.add("brother");
        CensoredWordsList.add("insct");
        CensoredWordsList.add("perv");
        CensoredWordsList.add("divorced");
        CensoredWordsList.add("paid");
        CensoredWordsList.add("pay");
        CensoredWordsList.add("mini");
        CensoredWordsList.add("toilet");
        CensoredWordsList.add("waste");
        CensoredWordsList.add("brutal");
        CensoredWordsList.add("disposal");
        CensoredWordsList.add("pee");
        CensoredWordsList.add("peeing");
        CensoredWordsList.add("buy");
        CensoredWordsList.add("mouth");
        CensoredWordsList.add("dump");
        CensoredWordsList.add("petite");
        CensoredWordsList.add("grandpa");
        CensoredWordsList.add("grandma");
        CensoredWordsList.add("tiny");
        CensoredWordsList.add("drill");
        CensoredWordsList.add("cream");
        CensoredWordsList.add("prostate");
        CensoredWordsList.add("sale");
        CensoredWordsList.add("dom");
        CensoredWordsList.add("sub");
        CensoredWordsList.add("curious");
        CensoredWordsList.add("wrong");
        CensoredWordsList.add("taught");
        CensoredWordsList.add("number");
        CensoredWordsList.add("phone");
        CensoredWordsList.add("femboy");
        CensoredWordsList.add("sissy");
        CensoredWordsList.add("touched");
        CensoredWordsList.add("garam");
        CensoredWordsList.add("condom");
        CensoredWordsList.add("cleavage");
        CensoredWordsList.add("ride");
        CensoredWordsList.add("strict");
        CensoredWordsList.add("bush");
        CensoredWordsList.add("massage");
        CensoredWordsList.add("lust");
        CensoredWordsList.add("taboo");
        CensoredWordsList.add("scat");
        CensoredWordsList.add("virgin");
        CensoredWordsList.add("tranny");
        CensoredWordsList.add("shake");
        CensoredWordsList.add("package");
        CensoredWordsList.add("therapist");
        CensoredWordsList.add("rapist");
        CensoredWordsList.add("eat");
        CensoredWordsList.add("serve");
        CensoredWordsList.add("dildo");
        CensoredWordsList.add("household");
        CensoredWordsList.add("wildlife");
        CensoredWordsList.add("animal");
        CensoredWordsList.add("village");
        CensoredWordsList.add("foreskin");
        CensoredWordsList.add("circumsized");
        CensoredWordsList.add("kid");
        CensoredWordsList.add("little");
        CensoredWordsList.add("big");
        // Set last so the flag turns true only after the final entry is added.
        censoredWordsAdded = true;
    }

    //function to filter out the digits that was received
    public static String filterOutDigits(String inputString)
    {
        ArrayList<String> list = new ArrayList<>();
        list.clear();
        list.add("0");
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        list.add("7");
        list.add("8");
        list.add("9");

        String modifiedString = inputString;
        for(String s:list)
        {
            // Each digit becomes one asterisk, so "a1b22" becomes "a*b**" and the length is kept;
            // a null input throws NullPointerException here.
            modifiedString = modifiedString.replaceAll(s,"*");
        }

        return modifiedString;
    }

    //function to filter out the digits and words that was received
    public static String filterOutWordsAndDigits(String inputString)
    {
        ArrayList<String> list = new ArrayList<>();
        list.clear();
        list.add("0");
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        list.add("7");
        list.add("8");
        list.add("9");

        String modifiedString = inputString;
        // With an empty list, when addAllCensoredWords has not run, this loop does nothing and
        // only digits are masked below.
        for(String s:CensoredWordsList)
        {
            // "(?i)" makes the match case-insensitive: "Hot Sex" becomes "Hot ****" after "sex"
            // and "**** ****" after "hot"; every word match, whatever its length, becomes four
            // asterisks.
            modifiedString = modifiedString.replaceAll("(?i)" + s,"****");
        }
        for(String s:list)
        {
            // When the list is loaded, its digit entries have already turned each digit into
            // "****", so this pass finds no digits; it only masks digits while the list is empty.
            modifiedString = modifiedString.replaceAll(s,"*");
        }

        return modifiedString;
    }

    /**
     * Not static, unlike the other filters, so it needs a StringFilter instance.
     */
    public String filterPotentialPhoneNumbers(String inputString)
    {
        // A working copy that shrinks as each digit run is found; the original inputString is kept
        // for the final replacement.
        String restOfNumberString = inputString;
        ArrayList<String> allNumbers = new ArrayList<>();
        // Each pass takes the first run of consecutive digits from the working copy and removes
        // it, until no digits remain.
        do
        {
            String consecutiveNumber = "";
            // A null or empty input leaves consecutiveNumber empty, so the loop ends at once and
            // the input is returned unchanged.
            if (restOfNumberString != null && !restOfNumberString.isEmpty())
            {
                StringBuilder consecutiveDigits = new StringBuilder();

                boolean foundDigit = false;
                // Non-digits before the first digit are skipped; the first non-digit after a digit
                // ends the run.
                for (char character : restOfNumberString.toCharArray())
                {
                    if (Character.isDigit(character))
                    {
                        consecutiveDigits.append(character);
                        foundDigit = true;
                    } else if (foundDigit)
                        break;
                }
                consecutiveNumber = consecutiveDigits.toString();
                // Only runs of seven or more digits count as phone numbers; shorter runs are still
                // removed so the scan moves on.
                if (consecutiveNumber.length() >= 7)
                    allNumbers.add(consecutiveNumber);
                // The first occurrence is always this run, since it starts at the earliest digit
                // left; the pattern is digits only, so it matches literally.
                if(!consecutiveNumber.equals(""))
                    restOfNumberString = restOfNumberString.replaceFirst(consecutiveNumber, "");
            }
            // An empty run means no digits are left, and this is the only exit from the loop.
            if (consecutiveNumber.equals(""))
            {
                break;
            }
        }while (true);

        // Example: "call 1234567 or 12" yields the runs "1234567" and "12"; only the first is
        // kept, so the result is "call ********* or 12".
        for(String s:allNumbers)
        {
            // Every kept run becomes exactly nine asterisks, whatever its length, and runs are
            // replaced in the order found, left to right.
            inputString = inputString.replaceFirst(s,"*********");
        }

        return inputString;
    }
}
