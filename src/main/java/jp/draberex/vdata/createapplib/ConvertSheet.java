/*
 * Maps a string character by character through a fixed table: the ten ASCII digits shift by five
 * and the 52 ASCII letters shift by thirteen within their own case. Both shifts are half of their
 * cycle, so calling convert on its own output returns the original string, and the same method
 * both encodes and decodes. CreateApp runs it as the last step when it builds its ID string.
 */
package jp.draberex.vdata.createapplib;

public class ConvertSheet {

    // Rotates digits by 5 and letters by 13; any other character is copied as is.
    public String convert(String string) {

        // Every branch appends exactly one character, so the output is always as long as the
        // input. A null input fails at string.length() with a NullPointerException, and an empty
        // input returns an empty string.
        StringBuilder stringbuilder = new StringBuilder();

        // The loop walks UTF-16 code units, not code points. Each half of a surrogate pair
        // therefore reaches the default branch on its own and is copied unchanged, which keeps the
        // pair intact.
        for (int pos = 0; pos < string.length(); pos++) {

            // Each char is wrapped in a one-character String so it can be matched against string
            // labels. Only plain ASCII digits and letters have labels, so full-width digits,
            // accented letters and other scripts fall through to the default.
            switch (String.valueOf(string.charAt(pos))){
                // Digits 0-4 map to 5-9 and 5-9 map back to 0-4; for example "2024" becomes
                // "7579".
                case "0":
                    stringbuilder.append("5");
                    break;
                case "1":
                    stringbuilder.append("6");
                    break;
                case "2":
                    stringbuilder.append("7");
                    break;
                case "3":
                    stringbuilder.append("8");
                    break;
                case "4":
                    stringbuilder.append("9");
                    break;
                case "5":
                    stringbuilder.append("0");
                    break;
                case "6":
                    stringbuilder.append("1");
                    break;
                case "7":
                    stringbuilder.append("2");
                    break;
                case "8":
                    stringbuilder.append("3");
                    break;
                case "9":
                    stringbuilder.append("4");
                    break;
                // Upper-case letters keep their case: A-M map to N-Z and N-Z map to A-M, so
                // "HELLO" becomes "URYYB".
                case "A":
                    stringbuilder.append("N");
                    break;
                case "B":
                    stringbuilder.append("O");
                    break;
                case "C":
                    stringbuilder.append("P");
                    break;
                case "D":
                    stringbuilder.append("Q");
                    break;
                case "E":
                    stringbuilder.append("R");
                    break;
                case "F":
                    stringbuilder.append("S");
                    break;
                case "G":
                    stringbuilder.append("T");
                    break;
                case "H":
                    stringbuilder.append("U");
                    break;
                case "I":
                    stringbuilder.append("V");
                    break;
                case "J":
                    stringbuilder.append("W");
                    break;
                case "K":
                    stringbuilder.append("X");
                    break;
                case "L":
                    stringbuilder.append("Y");
                    break;
                case "M":
                    stringbuilder.append("Z");
                    break;
                case "N":
                    stringbuilder.append("A");
                    break;
                case "O":
                    stringbuilder.append("B");
                    break;
                case "P":
                    stringbuilder.append("C");
                    break;
                case "Q":
                    stringbuilder.append("D");
                    break;
                case "R":
                    stringbuilder.append("E");
                    break;
                case "S":
                    stringbuilder.append("F");
                    break;
                case "T":
                    stringbuilder.append("G");
                    break;
                case "U":
                    stringbuilder.append("H");
                    break;
                case "V":
                    stringbuilder.append("I");
                    break;
                case "W":
                    stringbuilder.append("J");
                    break;
                case "X":
                    stringbuilder.append("K");
                    break;
                case "Y":
                    stringbuilder.append("L");
                    break;
                case "Z":
                    stringbuilder.append("M");
                    break;
                // Lower-case letters rotate the same way within a-z. Mixed input such as "a1-Z"
                // becomes "n6-M", and the dash is left untouched.
                case "a":
                    stringbuilder.append("n");
                    break;
                case "b":
                    stringbuilder.append("o");
                    break;
                case "c":
                    stringbuilder.append("p");
                    break;
                case "d":
                    stringbuilder.append("q");
                    break;
                case "e":
                    stringbuilder.append("r");
                    break;
                case "f":
                    stringbuilder.append("s");
                    break;
                case "g":
                    stringbuilder.append("t");
                    break;
                case "h":
                    stringbuilder.append("u");
                    break;
                case "i":
                    stringbuilder.append("v");
                    break;
                case "j":
                    stringbuilder.append("w");
                    break;
                case "k":
                    stringbuilder.append("x");
                    break;
                case "l":
                    stringbuilder.append("y");
                    break;
                case "m":
                    stringbuilder.append("z");
                    break;
                case "n":
                    stringbuilder.append("a");
                    break;
                case "o":
                    stringbuilder.append("b");
                    break;
                case "p":
                    stringbuilder.append("c");
                    break;
                case "q":
                    stringbuilder.append("d");
                    break;
                case "r":
                    stringbuilder.append("e");
                    break;
                case "s":
                    stringbuilder.append("f");
                    break;
                case "t":
                    stringbuilder.append("g");
                    break;
                case "u":
                    stringbuilder.append("h");
                    break;
                case "v":
                    stringbuilder.append("i");
                    break;
                case "w":
                    stringbuilder.append("j");
                    break;
                case "x":
                    stringbuilder.append("k");
                    break;
                case "y":
                    stringbuilder.append("l");
                    break;
                case "z":
                    stringbuilder.append("m");
                    break;
                // Punctuation, spaces and every unlisted character pass through as is, so a dash
                // stays a dash. CreateApp replaces dashes with "H" before calling this, and the
                // table then turns that "H" into "U".
                default:
                    stringbuilder.append(String.valueOf(string.charAt(pos)));
                    break;
            }
        }
        // String.valueOf on the builder returns its current contents, the same as calling
        // toString().
        return String.valueOf(stringbuilder);
    }
}
