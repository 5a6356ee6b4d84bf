package us.quadenia.anglova;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringJoiner;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Test helper: small Anglova input files, and the window actions the tests share. */
class AnglovaFiles
{
   /** Latitude of a node at a time step; its longitude is 10 + node / 1000. */
   static double latitude(int node, int step)
   {
      // Example: node 5 at step 1 gives 50.015. Values go through Double.toString and back, so
      // equality checks hold exactly.
      return 50 + node / 1000.0 + step / 100.0;
   }

   /** Pathloss from node i to node j at a time step, plus an offset per file. */
   static float pathloss(int offset, int step, int i, int j)
   {
      // Example: offset 500000, step 0, i 3, j 158 gives 503158. Values stay below 2^24, so the
      // int written to a file and the float read back compare exactly.
      return offset + step * 100000 + i * 1000 + j;
   }

   static String positions(int step, int[] nodes)
   {
      StringJoiner line = new StringJoiner(" ");
      for (int node : nodes)
         line.add(latitude(node, step) + " " + (10 + node / 1000.0));
      return line.toString();
   }

   static int[] nodes(int first, int last)
   {
      // Both ends are included: nodes(1, 3) is 1, 2, 3.
      return java.util.stream.IntStream.rangeClosed(first, last).toArray();
   }

   /** Combined position file: a "Data" line, then 159 lat lon pairs a line. */
   static Path combinedPositions(Path dir, int steps) throws Exception
   {
      StringBuilder sb = new StringBuilder("[Data]\n");
      for (int step = 0; step < steps; step++)
         sb.append(positions(step, nodes(1, 159))).append('\n');
      return Files.writeString(dir.resolve("combined-position.txt"), sb);
   }

   /** Combined pathloss file: a "Data" line, then 159x159 values a line. */
   static Path combinedPathloss(Path dir, String name, int offset, int steps) throws Exception
   {
      StringBuilder sb = new StringBuilder("[Data]\n");
      for (int step = 0; step < steps; step++)
      {
         for (int i = 1; i <= 159; i++)
            for (int j = 1; j <= 159; j++)
               sb.append((int) pathloss(offset, step, i, j)).append(' ');
         sb.append('\n');
      }
      return Files.writeString(dir.resolve(name), sb);
   }

   /** Position file with header: Node_IDs on line 8, data from line 12. */
   static Path headerPositions(Path dir, String name, int[] ids, int steps) throws Exception
   {
      StringBuilder sb = new StringBuilder("[Header]\nFile = positions\n\n\n\n\n\n");
      StringJoiner idList = new StringJoiner(", ");
      for (int id : ids)
         idList.add(String.valueOf(id));
      sb.append("Node_IDs = ").append(idList).append("\nStart_Time = 0\nTime_Increment = 1\n[Data]\n");
      for (int step = 0; step < steps; step++)
         sb.append(positions(step, ids)).append('\n');
      return Files.writeString(dir.resolve(name), sb);
   }

   /** Pathloss file with header: line 7 as given, Node_IDs on line 15, from line 21 the upper triangle of nodes 1..ids. */
   static Path headerPathloss(Path dir, String name, String line7, int[] ids, int steps) throws Exception
   {
      StringBuilder sb = new StringBuilder("[Header]\nFile = pathloss\n\n\n\n\n" + line7 + "\n\n\n\n\n\n\n\n");
      StringJoiner idList = new StringJoiner(", ");
      for (int id : ids)
         idList.add(String.valueOf(id));
      int nodes = ids.length;
      sb.append("Node_IDs = ").append(idList).append("\nStart_Time = 0\nTime_Increment = 1\n\n\n[Data]\n");
      for (int step = 0; step < steps; step++)
      {
         // Indexes are positions 1..ids.length, not the ids themselves. Three nodes give (1,2)
         // (1,3) (2,3). With steps 0 only the header is written.
         for (int i = 1; i <= nodes; i++)
            for (int j = i + 1; j <= nodes; j++)
               sb.append((int) pathloss(0, step, i, j)).append(' ');
         sb.append('\n');
      }
      return Files.writeString(dir.resolve(name), sb);
   }

   /** Runs a reader as the File menu does, on its own thread, and waits for it. */
   static void load(Runnable reader) throws Exception
   {
      // Reading happens off the event thread so Swing updates posted by the reader can run. join
      // makes the load complete before the test goes on.
      Thread thread = new Thread(reader);
      thread.start();
      thread.join();
   }

   /** Opens a file chooser as a File menu item does, chooses the file and waits until the chooser has closed. */
   static void choose(Runnable open, Path file) throws Exception
   {
      // invokeLater, because the modal chooser would keep invokeAndWait from returning until it
      // closed.
      SwingUtilities.invokeLater(open);
      JFileChooser chooser = null;
      // Polls every 50 ms, for up to 10 s, for a showing dialog whose first content component is a
      // file chooser.
      for (long end = System.currentTimeMillis() + 10000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(50))
         for (Window window : Window.getWindows())
            if (window.isShowing() && window instanceof JDialog dialog
                  && dialog.getContentPane().getComponent(0) instanceof JFileChooser shown)
               chooser = shown;
      JFileChooser found = chooser;
      SwingUtilities.invokeAndWait(() -> {
         found.setSelectedFile(file.toFile());
         found.approveSelection();
      });
      // Waits until events queued by the approval have run, so the menu's handling of the chosen
      // file is done.
      SwingUtilities.invokeAndWait(() -> {});
   }

   static void click(AbstractButton button) throws Exception
   {
      // invokeAndWait returns only after the button's action listeners have run.
      SwingUtilities.invokeAndWait(button::doClick);
   }

   /** Waits until the text component shows the text. */
   static boolean shows(JTextComponent area, String text, long timeoutMillis) throws Exception
   {
      long end = System.currentTimeMillis() + timeoutMillis;
      // Polls every 50 ms and returns false once the timeout has passed.
      while (!area.getText().contains(text))
      {
         if (System.currentTimeMillis() > end)
            return false;
         Thread.sleep(50);
      }
      return true;
   }
}
