package com.drarero.randomchat.rwd;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

// The app's private text files
public class InternalStorageFile {
    // Returned by readFromFile when the file can't be read
    private static final String EXCEPTION = "---------exception---------";
    // Ends a record that may hold line breaks
    private static final String RECORD_END = "\u001E\n";

    private void write(String fileName, Context context, String data, int mode) {
        try (FileOutputStream outputStream = context.openFileOutput(fileName, mode)) {
            outputStream.write(data.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList<String> lines(String fileName, Context context) throws Exception {
        ArrayList<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    public String readFromFile(String fileName, Context context) {
        try {
            StringBuilder content = new StringBuilder();
            for (String line : lines(fileName, context)) {
                content.append(line).append("\n");
            }
            return content.toString();
        } catch (Exception e) {
            return EXCEPTION;
        }
    }

    public void writeInFile(String fileName, Context context, String data) {
        write(fileName, context, data, Context.MODE_PRIVATE);
    }

    public void overwriteFile(String fileName, Context context, String data) {
        write(fileName, context, data, Context.MODE_PRIVATE);
    }

    // Adds one record; mayHoldLineBreaks records are read back whole by readFileByLineBreaks
    public void appendInFile(String fileName, Context context, String data, boolean mayHoldLineBreaks) {
        write(fileName, context, data + (mayHoldLineBreaks ? RECORD_END : "\n"), Context.MODE_APPEND);
    }

    public ArrayList<String> readFileByLines(String fileName, Context context) {
        try {
            return lines(fileName, context);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public ArrayList<String> readFileByLineBreaks(String fileName, Context context) {
        ArrayList<String> records = new ArrayList<>();
        String content = readFromFile(fileName, context);
        if (content.equals(EXCEPTION)) {
            return records;
        }
        int start = 0, end;
        while ((end = content.indexOf(RECORD_END, start)) >= 0) {
            records.add(content.substring(start, end));
            start = end + RECORD_END.length();
        }
        return records;
    }

    public void deleteThisFile(String fileName, Context context) {
        context.deleteFile(fileName);
    }

    // The file's lines as one string
    public String formatString(String fileName, Context context) {
        return TextUtils.join("\n", readFileByLines(fileName, context));
    }
}
