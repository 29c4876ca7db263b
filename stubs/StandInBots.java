// Stands in for the chat service's bot users, which cannot be had here: "altp" (quiz, fortune teller
// "thayphan", soccer list, text pages, welcome line) and "dict" (dictionary). A user reaches them with
// STEXT:altp,<cmd> or STEXT:dict,<word>; every reply is computed from the command, the per-user quiz
// state and the data files quiz.txt, fortune.txt, soccer.txt, texts.txt and dict.txt.
// Used by ChatStandIn.

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class StandInBots {
    static final String LETTERS = "ABCD";
    static final String[] FORTUNE_KINDS = {"verdict", "finance", "career", "love", "health", "travel"};

    final List<String[]> quiz;                 // question|A|B|C|D|correctLetter
    final Map<String, List<String>> fortune = new HashMap<String, List<String>>(); // kind -> texts
    final List<String[]> soccer;               // rowId|pageId|flag|name|status|alias|detail
    final Map<String, String> texts = new HashMap<String, String>();
    final Map<String, String[]> dict = new HashMap<String, String[]>();        // lower word -> {word, definition}
    final Map<String, int[]> games = new HashMap<String, int[]>();              // user -> {question, score}
    final Map<String, String> kept = new HashMap<String, String>();             // user -> letters left after 50:50

    StandInBots(File dir) {
        quiz = readTable(new File(dir, "quiz.txt"), 6);
        soccer = readTable(new File(dir, "soccer.txt"), 7);
        for (String[] f : readTable(new File(dir, "fortune.txt"), 2)) {
            List<String> l = fortune.get(f[0]);
            if (l == null) fortune.put(f[0], l = new ArrayList<String>());
            l.add(f[1]);
        }
        for (String[] t : readTable(new File(dir, "texts.txt"), 2)) texts.put(t[0], t[1].replace("\\n", "\n"));
        for (String[] d : readTable(new File(dir, "dict.txt"), 2)) dict.put(d[0].toLowerCase(), d);
    }

    // A named text from texts.txt; {key} placeholders are filled from the pairs given.
    String text(String name, Object... pairs) {
        String t = texts.get(name);
        if (t == null) {
            ChatStandIn.log("[bot] !!! texts.txt has no entry '" + name + "'");
            t = name;
        }
        for (int i = 0; i + 1 < pairs.length; i += 2) t = t.replace("{" + pairs[i] + "}", String.valueOf(pairs[i + 1]));
        return t;
    }

    // ---------------------------------------------------------------- altp

    List<String> altp(String u, String cmd) {
        List<String> out = new ArrayList<String>();
        cmd = cmd.trim();
        int[] game = games.get(u);
        try {
            if (cmd.equals("UPD")) {
                say(out, u, "11#" + text("welcome", "user", u));
            } else if (cmd.equals("START")) {
                games.put(u, new int[] {1, 0});
                say(out, u, "0#" + text("quiz.intro", "count", quiz.size()));
                question(out, u, 1);
            } else if (cmd.startsWith("GET:")) {
                int n = Integer.parseInt(cmd.substring(4).trim());
                if (n < 1 || n > quiz.size()) return loud(out, u, cmd, "no such question");
                if (game == null) games.put(u, new int[] {n, 0});
                question(out, u, n);
            } else if (cmd.startsWith("ANS:")) {
                String[] a = cmd.substring(4).split(",");
                int n = Integer.parseInt(a[0].trim());
                if (n < 1 || n > quiz.size() || a.length < 2) return loud(out, u, cmd, "bad answer");
                if (game == null) games.put(u, game = new int[] {n, 0});
                String right = quiz.get(n - 1)[5].trim().toUpperCase();
                if (a[1].trim().equalsIgnoreCase(right)) {
                    game[1] += 100 * n;
                    out.add("SCRCD:" + game[1] + ",");
                    if (n < quiz.size()) {
                        // The next question comes first; the client shows it when the player closes the 3# dialog.
                        question(out, u, n + 1);
                        say(out, u, "3#" + text("quiz.right", "score", game[1], "n", n));
                    } else {
                        say(out, u, "16#" + text("quiz.win", "score", game[1], "count", quiz.size()));
                        games.remove(u);
                    }
                } else {
                    out.add("SCRCD:" + game[1] + ",");
                    String option = quiz.get(n - 1)[1 + LETTERS.indexOf(right)];
                    say(out, u, "6#" + text("quiz.wrong", "answer", right + ". " + option, "score", game[1]));
                    games.remove(u);
                }
            } else if (cmd.equals("STOP")) {
                int score = game == null ? 0 : game[1];
                out.add("SCRCD:" + score + ",");
                // The game stays: the player may choose to go on with the question on screen.
                say(out, u, "7#" + score);
            } else if (cmd.equals("5050")) {
                if (game == null) return loud(out, u, cmd, "no game running");
                String right = quiz.get(game[0] - 1)[5].trim().toUpperCase();
                String wrong = LETTERS.replace(right, "");
                char other = wrong.charAt(random(u, game[0]).nextInt(wrong.length()));
                String two = LETTERS.indexOf(other) < LETTERS.indexOf(right) ? other + right : right + other;
                kept.put(u, two);
                say(out, u, "8#" + two);
            } else if (cmd.equals("AUD")) {
                if (game == null) return loud(out, u, cmd, "no game running");
                say(out, u, "9#" + audience(u, game[0]));
            } else if (cmd.equals("TP")) {
                say(out, u, "13#5|" + text("tp.intro"));
            } else if (cmd.startsWith("QUE,")) {
                String[] q = cmd.split(",");
                int id = Integer.parseInt(q[1].trim());
                if (id < 1 || id > 64) return loud(out, u, cmd, "fortune id outside 1..64");
                for (int k = 0; k < FORTUNE_KINDS.length; k++) {
                    List<String> list = fortune.get(FORTUNE_KINDS[k]);
                    String t = list.get((id * (k + 3) + k) % list.size());
                    say(out, u, "13#" + (6 + k) + "|" + (k == 0 ? text("tp.verdict", "id", id, "text", t) : t));
                }
            } else if (cmd.equals("BD") || cmd.startsWith("BD:")) {
                String page = cmd.equals("BD") ? "0" : cmd.substring(3).trim();
                for (String[] r : soccer) {
                    if (r[1].trim().equals(page)) {
                        say(out, u, "15#" + r[0] + "|" + r[1] + "|" + r[2] + "|" + r[3] + "|" + r[4] + "|" + r[5]);
                    }
                }
                if (out.isEmpty()) return loud(out, u, cmd, "no soccer page " + page);
            } else if (cmd.startsWith("BIT:") || cmd.startsWith("DOWN:")) {
                String alias = cmd.substring(cmd.indexOf(':') + 1).trim();
                for (String[] r : soccer) {
                    if (!r[5].trim().equals(alias)) continue;
                    say(out, u, cmd.startsWith("BIT:") ? "15#bit|" + r[0] + "|" + r[6] : "15#lky|" + r[6]);
                    return out;
                }
                return loud(out, u, cmd, "no soccer row with alias " + alias);
            } else if (cmd.startsWith("TXT:")) {
                String name = cmd.substring(4).trim();
                if (name.equals("story")) say(out, u, "12#" + text("story"));
                else if (name.matches("store|acc|tools|horo")) say(out, u, "14#" + text(name));
                else return loud(out, u, cmd, "no text page " + name);
                if (name.equals("acc")) {
                    // The account's codes: the lucky-draw SMS code, the points and the question reached.
                    out.add("LKYCD:" + text("sms") + ",LKY " + u);
                    out.add("BONUS:1," + (game == null ? 0 : game[1]));
                    out.add("IMPOS:" + (game == null ? 0 : game[0]));
                }
            } else {
                return loud(out, u, cmd, "unknown altp command");
            }
        } catch (RuntimeException e) {
            return loud(out, u, cmd, e.toString());
        }
        return out;
    }

    // Question n as the three frames 1#, 2# and 4#.
    void question(List<String> out, String u, int n) {
        String[] q = quiz.get(n - 1);
        int[] game = games.get(u);
        if (game != null) game[0] = n;
        kept.put(u, LETTERS);
        say(out, u, "1#" + n + "|" + q[0]);
        say(out, u, "2#" + q[1] + "|" + q[2] + "|" + q[3] + "|" + q[4]);
        say(out, u, "4#" + q[5].trim().toUpperCase());
    }

    // Four percentages summing to 100, the right answer largest, 0 for letters removed by 50:50.
    String audience(String u, int n) {
        String right = quiz.get(n - 1)[5].trim().toUpperCase();
        String left = kept.containsKey(u) ? kept.get(u) : LETTERS;
        Random rnd = random(u, n + 100);
        int[] w = new int[4];
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            char c = LETTERS.charAt(i);
            if (left.indexOf(c) < 0) continue;
            w[i] = 1 + rnd.nextInt(30) + (LETTERS.indexOf(right) == i ? 40 : 0);
            sum += w[i];
        }
        int[] p = new int[4];
        int total = 0;
        for (int i = 0; i < 4; i++) total += p[i] = w[i] * 100 / sum;
        p[LETTERS.indexOf(right)] += 100 - total;
        return p[0] + "|" + p[1] + "|" + p[2] + "|" + p[3] + "|";
    }

    static Random random(String u, int n) {
        return new Random(u.hashCode() * 31L + n);
    }

    static void say(List<String> out, String u, String payload) {
        out.add("FRIRP:altp," + u + "," + payload);
    }

    static List<String> loud(List<String> out, String u, String cmd, String why) {
        ChatStandIn.log("[bot] !!!!!!!! altp command from " + u + " not answered: '" + cmd + "' (" + why + ")");
        out.clear();
        return out;
    }

    // ---------------------------------------------------------------- dict

    List<String> dict(String u, String word) {
        List<String> out = new ArrayList<String>();
        word = word.trim();
        if (word.length() == 0) {
            ChatStandIn.log("[bot] !!!!!!!! empty dict lookup from " + u + ", no reply");
            return out;
        }
        String[] d = dict.get(word.toLowerCase());
        String answer = d != null ? d[0].toUpperCase() + "&" + d[1] : text("dict.notfound", "word", word);
        out.add("FRIRP:dict," + u + "," + word + "|" + answer);
        return out;
    }

    // ---------------------------------------------------------------- data files

    // Reads a UTF-8 table of '|'-separated fields; blank lines and lines starting with '#' are skipped.
    static List<String[]> readTable(File file, int fields) {
        List<String[]> rows = new ArrayList<String[]>();
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            ChatStandIn.log("[data] !!! cannot read " + file + ": " + e);
            return rows;
        }
        for (String line : lines) {
            if (line.trim().length() == 0 || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f.length < fields) {
                ChatStandIn.log("[data] !!! " + file.getName() + ": needs " + fields + " fields: " + line);
                continue;
            }
            rows.add(f);
        }
        return rows;
    }
}
