/*
 * Command-line tool that copies a vector drawable XML file line by line and splits each path
 * element whose compacted path data is over 800 characters into several smaller path elements. It
 * expects every line containing <path to be followed by exactly its name line, its pathData line
 * and its closing line. Long paths are split at Z commands, and each piece is named after the
 * original plus an idlabel suffix.
 */
package com.valbevan.wordventure;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

public class FixTreasureMapLongLines {


    public static void main(String[] args) throws Exception {
        // Both paths are fixed, and the output path is relative to the working directory.
        String fileToReadFrom = "/Users/devuser/projects/wordventure/trunk/assets/treasuremapfull2_canvas.xml";
        String fileToWriteTo = "res/drawable/vector_treasuremap.xml";
        System.out.println("Converting " + fileToReadFrom + "...");
        FileReader fileReader = new FileReader(fileToReadFrom);
        BufferedReader br =  new BufferedReader(fileReader);
        FileWriter fileWriter = new FileWriter(fileToWriteTo);
        String line;
        while ((line = br.readLine()) != null) {
            if (!line.contains("<path")) {
                fileWriter.write(line + "\n");
            } else {
                String nameLine = br.readLine();
                String dataLine = br.readLine();
                String endLine = br.readLine();
                // Strips the attribute prefix and every quote, then the whitespace after each
                // capital command letter: M 10 20 L 5 5 becomes M10 20 L5 5.
                String pathData = dataLine.replaceAll("\\s+" + "android:pathData" + "=\"","")
                        .replace("\"","").replaceAll("([A-Z])\\s+", "$1");
                // Over 800 characters, the original element is kept as an XML comment and written
                // again in pieces of about 700.
                if (pathData.length() > 800) {
                    String name = nameLine.replaceAll("\\s+" + "android:name" + "=\"","").replace("\"","");
                    fileWriter.write("\t<!-- " + line + "\n" +
                                     "\t\t" + nameLine + "\n" +
                                     "\t\t" + dataLine + "\n" +
                                     "\t\t" + endLine + "\n" +
                                     "\t-->\n");
                    int idnum = 0;
                    StringBuilder partialPath = new StringBuilder();
                    // split drops the Z separators and any trailing empty piece. Each piece gets
                    // its Z back when it is appended below, the last one only if the path ended
                    // with Z.
                    String[] subpaths = pathData.split("Z");
                    if (subpaths.length == 1) {
                        System.out.println("path " + name + " is one path and too long: " + pathData.length());
                    }
                    for (int i=0; i<subpaths.length; i++){
                        // A piece is flushed before adding a subpath would push it past 700,
                        // unless the piece is still empty. With subpaths of 400, 400 and 100
                        // characters in a path ending in Z, the first 401 is written alone and the
                        // other two join into 502.
                        if (partialPath.length() > 0 && (partialPath.length() + subpaths[i].length()) > 700) {
                            fileWriter.write(line + "\n");
                            fileWriter.write(String.format("\t\tandroid:name=\"%s_%s\"\n",name,idlabel(idnum++)));
                            fileWriter.write("\t\t" + "android:pathData" + "=\"");
                            // Whitespace right before each Z is dropped.
                            fileWriter.write(partialPath.toString().replaceAll("\\sZ","Z"));
                            fileWriter.write("\"\n");
                            fileWriter.write(endLine + "\n");
                            if (partialPath.length() > 800) {
                                System.out.println("path " + name + " partial path is still too long: " + partialPath.length());
                            }
                            partialPath = new StringBuilder();
                        }
                        partialPath.append(subpaths[i]);
                        if (i < subpaths.length - 1 || pathData.endsWith("Z")) {
                            partialPath.append("Z");
                        }
                    }
                    if (partialPath.length() > 0) {
                        if (partialPath.length() > 800) {
                            System.out.println("path " + name + " final partial path is too long: " + partialPath.length());
                        }
                        fileWriter.write(line + "\n");
                        fileWriter.write(String.format("\t\tandroid:name=\"%s_%s\"\n",name,idlabel(idnum++)));
                        fileWriter.write("\t\t" + "android:pathData" + "=\"");
                        fileWriter.write(partialPath.toString().replaceAll("\\sZ","Z"));
                        fileWriter.write("\"\n");
                        fileWriter.write(endLine + "\n");
                    }
                    fileWriter.write("\t<!-- end long line -->\n");

                } else {
                    // Short paths keep their element lines but get the compacted path data and a
                    // blank line after.
                    fileWriter.write(line + "\n");
                    fileWriter.write(nameLine + "\n");
                    fileWriter.write("\t\t" + "android:pathData" + "=\"");
                    fileWriter.write(pathData);
                    fileWriter.write("\"" + "\n");
                    fileWriter.write(endLine + "\n\n");
                }
            }
        }
        fileWriter.close();
        fileReader.close();
    }
    public static String idlabel(int i) {
        // The letter counts blocks of 26 and the number is the remainder: 0 gives a0, 25 gives
        // a25, 27 gives b1.
        int digit = (int) Math.floor(i/26.0);
        String letter = ""+ "abcdef".charAt(digit);
        return letter + (i % 26) ;
    }

}
