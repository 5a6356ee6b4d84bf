/*
 * Tests AnglovaFileReader.main, which reads a folder of per-sender files named run.pl.out.N.txt.
 * It writes AnglovaResultsFile.csv in the working directory, with one row per sender and 159
 * columns. The node numbers in the files count from 1, so node k lands in column k - 1.
 */
package us.quadenia.anglova;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnglovaFileReaderTest
{
   @Test
   void resultsFileHoldsEachFilesValuesReadFromTheEndUpToSender(@TempDir Path dir) throws Exception
   {
      Files.writeString(dir.resolve("run.pl.out.1.txt"), "7 88\nSender 1\n2 55\n3 66\n4 77 *All\n");
      // Sender 2 fills the second row, and node 159 lands in the last column, index 158.
      Files.writeString(dir.resolve("run.pl.out.2.txt"), "Sender 2\n1 44\n159 99\n");

      AnglovaFileReader.main(new String[] { dir.toString() });

      // The CSV is read from the working directory, not from the temporary folder.
      List<String> rows = Files.readAllLines(Path.of("AnglovaResultsFile.csv"));
      assertEquals(159, rows.size());
      String[] row1 = rows.get(0).split(","), row2 = rows.get(1).split(",");
      assertEquals(159, row1.length);
      assertEquals(List.of("0", "55", "66", "0", "0", "0", "0"), List.of(row1).subList(0, 7));
      assertEquals("44", row2[0]);
      assertEquals("99", row2[158]);
      // A sender with no file gives a row of zeros, and every value, the last one included, is
      // followed by a comma.
      assertTrue(rows.get(2).matches("(0,){159}"));
   }

   @Test
   void otherFilesOfTheFolderAreLeftOut(@TempDir Path dir) throws Exception
   {
      Files.writeString(dir.resolve("run.pl.out.3.txt"), "Sender 3\n2 33\n");
      Files.writeString(dir.resolve("notes.md"), "Sender 1\n2 11\n");
      // Only names of the run.pl.out.N.txt form are read. notes.md would otherwise put 11 in row
      // 1, column 2, and readme.txt has no Sender line.
      Files.writeString(dir.resolve("readme.txt"), "2 11\n");

      AnglovaFileReader.main(new String[] { dir.toString() });

      List<String> rows = Files.readAllLines(Path.of("AnglovaResultsFile.csv"));
      assertTrue(rows.get(0).startsWith("0,0,"), rows.get(0));
      // File 3 fills the third row, and its node 2 goes to the second column.
      assertTrue(rows.get(2).startsWith("0,33,"), rows.get(2));
   }
}
