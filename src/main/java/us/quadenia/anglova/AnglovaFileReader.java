/*
 * Builds a 160x160 integer matrix from text files in a directory and writes it as CSV to
 * AnglovaResultsFile.csv in the working directory. File names with more than four dot-separated
 * parts and a .txt ending each supply a row index from their fourth part. Each such file is read
 * backward until a line containing "Sender", and every line that starts with two integers sets
 * matrix[index][first] = second.
 */
package us.quadenia.anglova;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Scanner;

import org.apache.commons.io.input.ReversedLinesFileReader;

public class AnglovaFileReader
{
   public AnglovaFileReader(String dirPath) throws Exception
   {
      FilenameFilter filter = new FilenameFilter() {
         @Override
   		public boolean accept(File f, String name) {
            // For example, "a.b.c.5.txt" splits into five parts, so it is accepted and its index
            // is 5.
            if (name.endsWith(".txt") && name.split("\\.").length > 4) {
               return true;
            }
            return false;
         }   
      };      
	  
	  File dir = new File(dirPath);
	  File[] paths = dir.listFiles(filter);
      Arrays.sort(paths);
      
      PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter("AnglovaResultsFile.csv")));
      
	  // Valid indices run from 0 to 159; a file index or row value of 160 or more throws
	  // ArrayIndexOutOfBoundsException.
	  int [][] matrix = new int[160][160];

	  for (File path:paths)
      {
		  
		 ReversedLinesFileReader reverse = new ReversedLinesFileReader(path, Charset.defaultCharset());
		
		 String pathname = path.getName();
	     String[] fileStrArr = pathname.split("\\.");
		 int index = Integer.parseInt(fileStrArr[3]);
		 
		 String line; 
     	 // Reading from the end means only lines after the last "Sender" line count, and lines
     	 // containing "*All" are skipped.
     	 while ((line = reverse.readLine()) != null && !line.contains("Sender"))
         {      
			if (line.contains("*All"))
		            continue;

			Scanner sc = new Scanner(line);
			
			if (sc.hasNextInt()) 
			{
				
				int row = sc.nextInt();
	            matrix[index][row] = sc.nextInt();
			}
			
         }		 
      }
	  
	  int len = matrix.length;
	  // Row and column 0 are left out, giving 159 lines of 159 values, each value followed by a
	  // comma.
	  for (int i=1; i<len; i++)
	  {
		  StringBuffer sb = new StringBuffer();
		  
		  for (int j=1; j<len; j++)
		  {
			  sb.append(matrix[i][j]);
			  sb.append(",");
		  }
		  
		  out.println(sb.toString());
	  }
      
      out.close();
   }
   
   public static void main(String[] args) throws Exception
   {
	  String filename = "";
	   
	  if (args.length == 0)
	  {
		  System.out.println("-***Please add the file absolute path to read as an argument***-");
		  System.exit(0);
	  }
	  
	  if (args.length == 1)
		 filename = args[0];
	   
	  new AnglovaFileReader(filename);
	  
   }
}
