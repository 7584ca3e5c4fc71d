/*
 * Stand-in for the app's own server (which can't be had here): its stored data. Students and
 * classes come from students.json; runs come from the app's syncs (plus any the file holds);
 * nicknames and avatars are changed by the app. Runs, nicknames and avatars are kept in the data
 * dir, so they survive a restart. Ranks and run lists are computed from the stored runs.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Thread safe: every method that reads or changes the data holds this object's lock.
 */
final class DataStore {
    static final int PAGE_SIZE = 10;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson = new Gson();
    private final File dataDir;
    private final Map<String, SchoolClass> classes = new LinkedHashMap<>();
    private final Map<String, Student> students = new LinkedHashMap<>();
    private final List<Run> runs = new ArrayList<>();
    private final Map<String, String> nicknames = new HashMap<>();
    private int nextId = 1;

    /**
     * The runs of the data dir replace the seed's runs once the data dir holds any.
     */
    DataStore(File dataDir, Reader seedReader) throws IOException {
        this.dataDir = dataDir;
        if (!dataDir.isDirectory() && !dataDir.mkdirs()) {
            throw new IOException("cannot create " + dataDir);
        }
        Seed seed = gson.fromJson(seedReader, Seed.class);
        for (SchoolClass c : seed.classes) {
            classes.put(c.class_id, c);
        }
        for (Student s : seed.students) {
            if (!classes.containsKey(s.class_id)) {
                throw new IOException("student " + s.student_id + " has unknown class " + s.class_id);
            }
            students.put(s.student_id, s);
        }
        File runsFile = new File(dataDir, "runs.json");
        List<Run> loaded = runsFile.exists()
                ? this.<List<Run>>readJson(runsFile, new TypeToken<List<Run>>() {
        }.getType())
                : seed.runs;
        if (loaded != null) {
            runs.addAll(loaded);
        }
        for (Run run : runs) {
            nextId = Math.max(nextId, run.id + 1);
        }
        for (Run run : runs) {
            if (run.id <= 0) {
                run.id = nextId++;
            }
        }
        File nicknamesFile = new File(dataDir, "nicknames.json");
        if (nicknamesFile.exists()) {
            Map<String, String> stored = readJson(nicknamesFile, new TypeToken<Map<String, String>>() {
            }.getType());
            nicknames.putAll(stored);
        }
    }

    synchronized Student student(String studentId) {
        return studentId == null ? null : students.get(studentId);
    }

    /**
     * A nickname set through the app wins over the one in the data file.
     */
    synchronized String nickname(Student student) {
        String changed = nicknames.get(student.student_id);
        return changed != null ? changed : student.nickname;
    }

    synchronized void setNickname(String studentId, String nickname) throws IOException {
        nicknames.put(studentId, nickname);
        writeJson(new File(dataDir, "nicknames.json"), nicknames);
    }

    /**
     * Stores the run under a new id. A run the student already synced (same begin and end time) is
     * not stored twice, so a repeated upload does not count twice.
     */
    synchronized Run addRun(Run run) throws IOException {
        for (Run stored : runs) {
            if (stored.student_id.equals(run.student_id)
                    && stored.begin_time == run.begin_time && stored.end_time == run.end_time) {
                return stored;
            }
        }
        run.id = nextId++;
        runs.add(run);
        writeJson(new File(dataDir, "runs.json"), runs);
        return run;
    }

    synchronized Run run(int id) {
        for (Run run : runs) {
            if (run.id == id) {
                return run;
            }
        }
        return null;
    }

    /**
     * The student's runs, newest first, as one page of summaries; page counts from 1.
     */
    synchronized List<Summary> summaries(String studentId, int page) {
        List<Run> own = new ArrayList<>();
        for (Run run : runs) {
            if (run.student_id.equals(studentId)) {
                own.add(run);
            }
        }
        Collections.sort(own, new Comparator<Run>() {
            @Override
            public int compare(Run a, Run b) {
                int byEnd = Long.compare(b.end_time, a.end_time);
                return byEnd != 0 ? byEnd : Integer.compare(b.id, a.id);
            }
        });
        List<Summary> out = new ArrayList<>();
        for (Run run : page(own, page)) {
            Summary summary = new Summary();
            summary.id = run.id;
            summary.date = run.date;
            summary.distance = (float) run.km();
            summary.duration = String.valueOf(run.end_time - run.begin_time);
            summary.end_time = run.end_time;
            out.add(summary);
        }
        return out;
    }

    /**
     * Every student of the data file, most kilometres first (ties by student id), rank from 1.
     * total is all runs in km, distance_today the runs dated today (server's clock) in km,
     * duration all runs' end_time - begin_time in seconds, prev_difference the km to the one
     * ranked above (0 for the first).
     */
    synchronized List<StudentRankEntry> studentRanking() {
        Map<String, double[]> sums = new HashMap<>();
        for (String id : students.keySet()) {
            sums.put(id, new double[3]);
        }
        LocalDate today = LocalDate.now();
        for (Run run : runs) {
            double[] sum = sums.get(run.student_id);
            if (sum == null) {
                continue;
            }
            sum[0] += run.km();
            if (today.equals(run.day())) {
                sum[1] += run.km();
            }
            sum[2] += run.end_time - run.begin_time;
        }
        List<StudentRankEntry> list = new ArrayList<>();
        for (Student s : students.values()) {
            double[] sum = sums.get(s.student_id);
            StudentRankEntry e = new StudentRankEntry();
            e.student_id = s.student_id;
            e.name = s.name;
            e.nickname = nickname(s);
            e.college = s.college;
            e.totalKm = sum[0];
            e.total = (float) sum[0];
            e.distance_today = (float) sum[1];
            e.duration = (int) sum[2];
            list.add(e);
        }
        return ranked(list);
    }

    /**
     * Every class of the data file by the km of its students' runs, as studentRanking.
     */
    synchronized List<ClassRankEntry> classRanking() {
        Map<String, Double> totals = new HashMap<>();
        for (String id : classes.keySet()) {
            totals.put(id, 0.0);
        }
        for (Run run : runs) {
            Student s = students.get(run.student_id);
            if (s != null) {
                totals.put(s.class_id, totals.get(s.class_id) + run.km());
            }
        }
        List<ClassRankEntry> list = new ArrayList<>();
        for (SchoolClass c : classes.values()) {
            ClassRankEntry e = new ClassRankEntry();
            e.class_id = c.class_id;
            e.college = c.college;
            e.totalKm = totals.get(c.class_id);
            e.total = (float) e.totalKm;
            list.add(e);
        }
        return ranked(list);
    }

    /**
     * list ordered by km, ties by id, each with its rank and its gap to the one above.
     */
    private static <T extends RankEntry> List<T> ranked(List<T> list) {
        Collections.sort(list, new Comparator<RankEntry>() {
            @Override
            public int compare(RankEntry a, RankEntry b) {
                int byTotal = Double.compare(b.totalKm, a.totalKm);
                return byTotal != 0 ? byTotal : a.id().compareTo(b.id());
            }
        });
        for (int i = 0; i < list.size(); i++) {
            list.get(i).rank = i + 1;
            list.get(i).prev_difference = i == 0 ? 0f : (float) (list.get(i - 1).totalKm - list.get(i).totalKm);
        }
        return list;
    }

    /**
     * Page 1 is the first PAGE_SIZE entries; a page past the end is empty.
     */
    static <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    synchronized byte[] avatar(String studentId) throws IOException {
        File file = avatarFile(studentId);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    synchronized void setAvatar(String studentId, byte[] picture) throws IOException {
        File file = avatarFile(studentId);
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        write(file, picture);
    }

    /**
     * Known students only, so a path segment never names a file outside the avatars folder.
     */
    private File avatarFile(String studentId) {
        return students.containsKey(studentId) ? new File(new File(dataDir, "avatars"), studentId) : null;
    }

    private <T> T readJson(File file, java.lang.reflect.Type type) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), UTF_8)) {
            return gson.fromJson(reader, type);
        }
    }

    private void writeJson(File file, Object value) throws IOException {
        write(file, gson.toJson(value).getBytes(UTF_8));
    }

    /**
     * Writes a temp file and moves it over the old one, so a crash never leaves half a file.
     */
    private static void write(File file, byte[] bytes) throws IOException {
        File temp = new File(file.getParentFile(), file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(bytes);
        }
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * students.json: {"classes": [...], "students": [...], "runs": [...]}.
     */
    static final class Seed {
        List<SchoolClass> classes;
        List<Student> students;
        List<Run> runs;
    }

    static final class SchoolClass {
        String class_id;
        String college;
    }

    static final class Student {
        String student_id;
        String password;
        String name;
        String nickname;
        String class_id;
        String college;
    }

    /**
     * The JSON of the app's RunRecord: times in seconds, distance in km as text, date as
     * "yyyy-M-d", lat_lng points {"latitude", "longitude"} with (-1, -1) marking a rest break.
     */
    static final class Run {
        long begin_time;
        String date;
        String distance;
        long end_time;
        int id;
        List<Point> lat_lng;
        int steps;
        String student_id;

        double km() {
            return Double.parseDouble(distance.replace(',', '.'));
        }

        /**
         * The date the app gave the run, or null when it does not read as year-month-day.
         */
        LocalDate day() {
            String[] parts = date == null ? new String[0] : date.trim().split("-");
            try {
                return parts.length == 3 ? LocalDate.of(Integer.parseInt(parts[0]),
                        Integer.parseInt(parts[1]), Integer.parseInt(parts[2])) : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    static final class Point {
        double latitude;
        double longitude;
    }

    /**
     * Fields of the app's RunSummary: distance in km, duration in seconds as text.
     */
    static final class Summary {
        int id;
        String date;
        float distance;
        String duration;
        long end_time;
    }

    /**
     * Fields of the app's StudentRank.
     */
    static final class StudentRankEntry extends RankEntry {
        float distance_today;
        String student_id;
        String name;
        String nickname;
        String college;
        int duration;

        @Override
        String id() {
            return student_id;
        }
    }

    /**
     * Fields of the app's ClassRank.
     */
    static final class ClassRankEntry extends RankEntry {
        String class_id;
        String college;

        @Override
        String id() {
            return class_id;
        }
    }

    /**
     * The fields a rank entry of either list has. totalKm is transient: it orders the list and is
     * not sent.
     */
    abstract static class RankEntry {
        int rank;
        float prev_difference;
        float total;
        transient double totalKm;

        abstract String id();
    }
}
