/*
 * Dumps a SKYREC file as text. print writes the header and then every frame into a file named
 * after the input with ".txt" appended, then writes them again to standard output, opening the
 * file afresh for each pass. Frames are read until the reader throws EOFException, which is taken
 * as the normal end. main asks for file names in a loop and dumps each one until "q" is entered or
 * reading input fails.
 */
package com.dorlatro.client.skysoft.api.file;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Skysoft Skyrec file dump utility.
 * 
 */
public class SkyrecDumpUtility
{
   private static void print(String buf, PrintStream out)
   {
      out.println(buf);
   }


   public static void print(String skyrecFileName)
   {
      PrintStream fout = null;

      try
      {
         // If the .txt file cannot be created, nothing is printed at all, not even to standard
         // output.
         fout = new PrintStream(skyrecFileName + ".txt");
      }
      catch (FileNotFoundException e)
      {
         e.printStackTrace();
         return;
      }

      print("SKYREC file: " + skyrecFileName, fout);
      print("Header  ==========", fout);
      printHeader(skyrecFileName, fout);
      print("Frames   ==========", fout);
      printFrames(skyrecFileName, fout);
      fout.close();

      print("SKYREC file: " + skyrecFileName, System.out);
      print("Header  ==========", System.out);
      printHeader(skyrecFileName, System.out);
      print("Frames   ==========", System.out);
      printFrames(skyrecFileName, System.out);
   }


   public static void printHeader(String skyrecFileName, PrintStream out)
   {
      try
      {
         SkyrecFileHeader fh = SkyrecFileUtility.getHeader(skyrecFileName);
         print(fh.toString(), out);
      }
      catch (IOException ioe)
      {
         ioe.printStackTrace();
      }
   }


   public static void printFrames(String skyrecFileName, PrintStream out)
   {
      SkyrecFileReader fr = null;
      try
      {
         fr = new SkyrecFileReader(new File(skyrecFileName));
      }
      catch (IOException ioe)
      {
         ioe.printStackTrace();
         return;
      }
      
      try
      {
         SkyrecFileFrame frame = null;
         // This loop has no exit of its own. Only an exception from getFrame ends it, and
         // EOFException counts as the normal end.
         while (true)
         {
            frame = fr.getFrame();
            print(frame.toString(), out);
         }
      }
      catch (EOFException eofe)
      {
         // done
      }
      catch (IOException ioe)
      {
         ioe.printStackTrace();
      }
      finally
      {
         // fr is never null here, because a failed constructor returned earlier.
         fr.close();
      }
   }


   public static void main(String[] args)
   {
      BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
      while (true)
      {
         System.out.print("SKYREC file name:> ");
         try
         {
            String i = br.readLine();
            // readLine returns null at end of input. compareTo then throws NullPointerException,
            // which the catch reports before the stream is closed and the loop exits.
            if ("".compareTo(i) == 0)
               continue;
            if ("q".compareTo(i) != 0)
            {
               print(i);
               continue;
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
         try
         {
            br.close();
         }
         catch (IOException ee)
         {
         }
         System.out.println("\nBye");
         return;
      }
   }
}
