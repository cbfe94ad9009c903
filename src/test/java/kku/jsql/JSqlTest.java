/*
 * Runs JSql scripts against H2 in-memory databases and checks the exact console text they produce.
 * run writes a temporary script that starts with config lines for the driver, the user and the
 * URL, sends System.out and System.err into one buffer, and calls go. It then restores both
 * streams and deletes the file. Each test passes its own database name, so no two tests use the
 * same URL. Most checks compare whole padded lines, so any change to column widths or message
 * wording will break them.
 */
package kku.jsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

public class JSqlTest
{
   
   /**
    * Tests put this first; it yields one "0 rows updated/inserted/deleted" for the create and one
    * "1 rows" line for each of the two inserts.
    */
   private static final String BOOK =
         "create table book (isbn varchar(13), title varchar(40), pages integer);\n"
       + "insert into book values ('9780140447934', 'War and Peace', 1225);\n"
       + "insert into book values ('9780141439518', 'Emma', 474);\n";


   /**
    * <br/>run - run a script on its own in-memory H2 database, as main does
    * <br/>
    * @return what it printed to System.out and System.err, and the message
    * <br/>that ended go, if any
    */
   private String run (String db, String script) throws Exception {
      Path file = Files.createTempFile("jsql", ".sql");
      // The config lines come before the script, so go loads the driver and connects before any
      // test command runs.
      Files.writeString(file, "config driver org.h2.Driver;\nconfig property user sa;\n"
            + "config url jdbc:h2:mem:" + db + ";\n" + script);
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      PrintStream out = System.out, err = System.err;
      // Autoflush is on and both streams share this buffer, so error output and normal output
      // appear in the order they were printed.
      PrintStream capture = new PrintStream(buf, true);
      System.setOut(capture);
      System.setErr(capture);
      try {
         new JSql().go(new String[]{file.toString()});
      }
      catch (Exception e) {
         // An exception that ends go is kept in the captured text with this prefix, and tests
         // check for it with contains or endsWith.
         capture.println("go ended: " + e.getMessage());
      }
      finally {
         // The streams are restored even when go fails; otherwise later tests would print into
         // this buffer.
         System.setOut(out);
         System.setErr(err);
         Files.delete(file);
      }
      return buf.toString();
   }


   private int count (String text, String part) {
      // With a limit of -1, split keeps trailing empty pieces, so the number of pieces minus one
      // is the number of non-overlapping matches. For example, "a,b," split on "," gives three
      // pieces, which counts 2. Pattern.quote makes characters such as "(" and "." match
      // literally.
      return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
   }


   @Test
   public void scriptEchoesLinesDropsCommentsJoinsLinesAndEndsAtEof () throws Exception {
      // The comment line is still echoed with ">> ". The first select spans two lines. The last
      // command has no semicolon and ends at end of file.
      String out = run("script", "-- a comment; not a command\nselect 'abc' as one\n  from dual; -- ends here\nselect 'def' as two");
      assertTrue(out.contains(">> -- a comment; not a command\n>> select 'abc' as one\n>>   from dual; -- ends here\n"));
      assertTrue(out.contains("\nONE\nabc\n1 rows displayed\n"));
      assertTrue(out.contains("\nTWO\ndef\n1 rows displayed\n"));
      assertFalse(out.contains("go ended"));
   }


   @Test
   public void configConnectsWithPropertiesAndInfoShowsThem () throws Exception {
      String out = run("info", "info;");
      assertTrue(out.contains("Loaded driver org.h2.Driver\n"));
      assertTrue(out.contains("Created connection for URL jdbc:h2:mem:info\n"));
      // H2 reports the user name in upper case as SA, even though the script set sa.
      assertTrue(out.contains("\nURL=jdbc:h2:mem:info\nUserName=SA\n"));
   }


   @Test
   public void sqlPrintsUpdateCountsAndQueryRows () throws Exception {
      String out = run("sql", BOOK + "select isbn, pages from book;");
      assertTrue(out.contains("\n0 rows updated/inserted/deleted\n"));
      assertEquals(2, count(out, "\n1 rows updated/inserted/deleted\n"));
      assertTrue(out.contains("\nISBN           PAGES      \n9780140447934  1225       \n9780141439518  474        \n2 rows displayed\n"));
   }


   @Test
   public void prepareAndExecuteWithQuotedParameters () throws Exception {
      String out = run("prepare", BOOK
            + "prepare ins from insert into book values (?, ?, ?);\n"
            + "execute ins using '9780486284736', 'Anna, (Karenina)', -864;\n"
            + "prepare q from select pages from book where title = ?;\n"
            + "execute q using 'Anna, (Karenina)';");
      assertTrue(out.contains("\nPrepared statement ins\n"));
      // Two of these come from BOOK and the third from executing ins.
      assertEquals(3, count(out, "\n1 rows updated/inserted/deleted\n"));
      assertTrue(out.contains("\nPAGES      \n-864       \n1 rows displayed\n"));
   }


   @Test
   public void copyTransfersRows () throws Exception {
      String out = run("copy", BOOK
            + "create table shelf (title varchar(40), pages integer);\n"
            + "prepare src from select title, pages from book;\n"
            + "prepare dst from insert into shelf values (?, ?);\n"
            + "copy src to dst;\n"
            + "select pages from shelf;");
      assertTrue(out.contains("\n2 rows transferred\n"));
      assertTrue(out.contains("\nPAGES      \n1225       \n474        \n2 rows displayed\n"));
   }


   @Test
   public void configMaxLimitsRowsAndMinusOneShowsAll () throws Exception {
      // After max 1 the select shows one row; max -1 lifts the limit, so the second select shows
      // both rows.
      String out = run("max", BOOK + "config max 1;\nselect * from book;\nconfig max -1;\nselect * from book;");
      assertTrue(out.contains("\n1 rows displayed\n"));
      assertTrue(out.contains("\n2 rows displayed\n"));
   }


   @Test
   public void configDetailFormatsStayAndQueryWidthsDoNot () throws Exception {
      String out = run("detail", BOOK
            + "select title, pages from book;\n"
            + "select isbn, title from book where pages = 1225;\n"
            + "config detail a5,n8;\n"
            + "select title, pages, isbn from book;");
      // The second query sizes its title column from its own data, not from the widths of the
      // first query.
      assertTrue(out.contains("\n9780140447934  War and Peace        "));
      // After detail a5,n8, the title is cut to 5 characters and pages is right-aligned; isbn,
      // which has no format, keeps its width from the query.
      assertTrue(out.contains("\nTITLE     PAGES  ISBN         \nWar a      1225  9780140447934\nEmma        474  9780141439518\n"));
      assertFalse(out.contains("go ended"));
   }


   @Test
   public void listCatalogsSchemasTablesAndTypes () throws Exception {
      String out = run("lists", BOOK + "list catalogs;\nlist schemas;\nlist tables PUBLIC;\nlist types;");
      assertTrue(out.contains(">> list catalogs;\n  LISTS\n"));
      assertTrue(out.contains("\n  LISTS.PUBLIC\n"));
      assertTrue(out.contains(">> list tables PUBLIC;\n  LISTS.PUBLIC.BOOK\n>> list types;\n"));
      // 4 is the java.sql.Types code for INTEGER.
      assertTrue(out.contains("\nINTEGER                                4\n"));
   }


   @Test
   public void describeAllThreeWaysPlainAndAsDdl () throws Exception {
      String out = run("describe", BOOK
            + "describe public.book;\ndescribe book as ddl;\n"
            + "describe2 book;\ndescribe2 book as ddl;\n"
            + "describe3 book;\ndescribe3 book as ddl;");
      String plain = "colName                                 typeName             dataType colSize\n"
            + "ISBN                                    CHARACTER VARYING          12      13\n"
            + "TITLE                                   CHARACTER VARYING          12      40\n"
            + "PAGES                                   INTEGER                     4      32\n";
      String ddl = "create table BOOK (\n ISBN VARCHAR(13) -- CHARACTER VARYING\n"
            + ",TITLE VARCHAR(40) -- CHARACTER VARYING\n,PAGES INTEGER -- INTEGER\n);\n";
      // describe, describe2 and describe3 must each print this exact text, plain and as DDL, so
      // each string is expected three times.
      assertEquals(3, count(out, plain));
      assertEquals(3, count(out, ddl));
   }


   @Test
   public void helpListsTheCommands () throws Exception {
      String out = run("help", "help;");
      assertTrue(out.contains(">> help;\nCommands:\n  <sql statement>\n"));
      assertTrue(out.contains("\n  config property <name> <value>\n  help\n  exit\n"));
   }


   @Test
   public void exitStopsTheScript () throws Exception {
      String out = run("exit", "exit;\nselect 'after' as a;");
      assertFalse(out.contains("after"));
      // exit ends the script without an exception, so nothing after it runs and no "go ended" line
      // appears.
      assertFalse(out.contains("go ended"));
   }


   @Test
   public void errorsStopTheScriptPastTheLimit () throws Exception {
      // With the default limit, the first SQL error already ends go, so the following select never
      // prints rows.
      String out = run("errdefault", "select * from nosuch;\nselect 1 as x;");
      assertTrue(out.contains("org.h2.jdbc.JdbcSQLSyntaxErrorException"));
      assertTrue(out.endsWith("go ended: Maximum number of errors exceeded\n"));
      assertFalse(out.contains("rows displayed"));
      
      // errors -1 lets both bad commands pass. After errors 1, one bad command is tolerated and
      // two still prints; the next bad command ends go before six.
      out = run("errlimit", "config errors -1;\nbad;\nbad;\nselect 'one' as a;\n"
            + "config errors 1;\nbad;\nselect 'two' as b;\nbad;\nselect 'six' as c;");
      assertTrue(out.contains("\none\n"));
      assertTrue(out.contains("\ntwo\n"));
      assertFalse(out.contains("\nsix\n"));
      assertTrue(out.endsWith("go ended: Maximum number of errors exceeded\n"));
   }


   @Test
   public void errorDetailPrintsTheStackTrace () throws Exception {
      String out = run("errdetail", "config errors -1;\nconfig error_detail on;\nbad;\n"
            + "config error_detail off;\nworse;");
      // The output is split at the echo of the off command, so each half holds one error.
      String on = out.substring(0, out.indexOf(">> config error_detail off;"));
      String off = out.substring(on.length());
      assertTrue(on.contains("\tat kku.jsql.JSql.sqlCmd"));
      assertTrue(off.contains("org.h2.jdbc.JdbcSQLSyntaxErrorException"));
      assertFalse(off.contains("\tat "));
   }


   @Test
   public void syntaxChecksPrintTheirMessageAndCount () throws Exception {
      // errors 5 tolerates the first five syntax errors; the sixth, execute p using, ends go, so
      // select 1 never runs.
      String out = run("syntax", BOOK + "config errors 5;\n"
            + "describe book as x;\nhelp x;\nconfig bogus x;\nexecute nosuch;\nconfig max;\n"
            + "prepare p from select * from book where pages = ?;\nexecute p using;\nselect 1 as z;");
      assertTrue(out.contains("java.lang.Exception: Syntax error in DESCRIBE command\n"));
      assertTrue(out.contains("java.lang.Exception: Syntax error in HELP command\n"));
      assertTrue(out.contains("java.lang.Exception: Invalid set command: config bogus x\n"));
      assertTrue(out.contains("java.lang.Exception: Prepared statement not found: nosuch\n"));
      // config max has no value, so the Tokenizer runs out of tokens and reports the whole
      // command.
      assertTrue(out.contains("java.lang.Exception: Unexpected end of command: config max\n"));
      assertTrue(out.contains("java.lang.Exception: Invalid syntax: execute p using\n"));
      assertTrue(out.endsWith("go ended: Maximum number of errors exceeded\n"));
   }
   
   
}
