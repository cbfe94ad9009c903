package kku.jsql;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class JSql
{
   
   private Connection conn;
   private boolean error_detail = false;
   private int errors = 0;
   private int maxErrors = 0;
   private int maxRows = -1;
   
   // ddl variable is set to true when generating a create table statement
   // for the DESCRIBE function.
   private boolean ddl = false;
   // describeColumnWidths applies to the output of the DESCRIBE command:
   // the four fields are colName, typeName, dataType, colSize.
   int[] describeColumnWidths = new int[]{40, 20, 9, 8};

   // for config detail command:
   private List columnFormats = null;

   private HashMap preparedStatements = new HashMap();
   private Properties props = new Properties();


   private void configCmd (String cmd, Tokenizer st) throws Exception {
      String type = st.nextToken();
      String value = st.nextToken();
      if (type.equals("driver")) {
         // Loading the class lets the driver register itself with DriverManager before "config
         // url" is used.
         Class.forName(value).newInstance();
         System.out.println ("Loaded driver "+value);
      }
      else if (type.equals("url")) {
         // props is read only here, so "config property" lines must come before "config url" to
         // take effect.
         conn = DriverManager.getConnection(value, props);
         System.out.println ("Created connection for URL "+value);
      }
      else if (type.equals("errors")) {
         maxErrors = Integer.parseInt(value);
         errors = 0;
      }
      else if (type.equals("max")) {
         maxRows = Integer.parseInt(value);
      }
      else if (type.equals("error_detail")) {
         if (value.equalsIgnoreCase("on"))
            error_detail = true;
         if (value.equalsIgnoreCase("off"))
            error_detail = false;
      }
      else if (type.equals("detail")) {
         // Each "config detail" replaces the earlier list. Commas come back from the tokenizer as
         // separate tokens and are skipped.
         columnFormats = new ArrayList();
         columnFormats.add(value);
         while (st.hasNext()) {
            String fmt = st.nextToken();
            if (! fmt.equals(","))
               columnFormats.add(fmt);
         }
      }
      else if (type.equals("property")) {
         String propName = value;
         String propValue = st.nextToken();
         props.put(propName, propValue);
      }
      else {
         throw new Exception ("Invalid set command: "+cmd);
      }
   }


   private void copyCmd (String cmd, Tokenizer st) throws Exception {
      String stmtName = st.nextToken();
      PreparedStatement ps1 = (PreparedStatement) preparedStatements.get(stmtName);
      
      if (ps1 == null) {
         throw new Exception ("Prepared statement not found: "+stmtName);
      }
      
      String tkn = st.nextToken();
      if (! tkn.equalsIgnoreCase("to")) {
         throw new Exception ("Invalid syntax; expecting COPY ps1 TO ps2: "+cmd);
      }
      
      stmtName = st.nextToken();
      PreparedStatement ps2 = (PreparedStatement) preparedStatements.get(stmtName);
      
      if (ps2 == null) {
         throw new Exception ("Prepared statement not found: "+stmtName);
      }
      
      ResultSet rs = ps1.executeQuery();
      ResultSetMetaData rsmd = rs.getMetaData();
      int numcols = rsmd.getColumnCount();
      int n = 0;
      while (rs.next()) {
         // Column i of the source query feeds parameter i of the target, all as strings, so the
         // target must take at least as many parameters as the query returns columns.
         for (int i = 1; i <= numcols; i++) {
            ps2.setString(i, rs.getString(i));
         }
         ps2.execute();
         n++;
         // Same limit as in displayResultSet: max 0 still copies one row.
         if (maxRows >= 0  &&  n >= maxRows) break;
      }
      
      rs.close();
      // Both statements are closed but stay registered under their names, so a later EXECUTE or
      // COPY using either name gets a closed statement.
      ps1.close();
      ps2.close();
      
      System.out.println(n+" rows transferred");
      
   }
   
   
   /**
    * Unmapped type codes give "??". The driver's own type name is printed after "--" in the DDL
    * line.
    */
   private String dataTypeToString (int dataType, int colSize, int colDecimals) {
      switch (dataType) {
         case Types.BIGINT: return "BIGINT";
         case Types.BOOLEAN: return "BOOLEAN";
         case Types.CHAR: return "CHAR("+colSize+")";
         case Types.DATE: return "DATE";
         case Types.DECIMAL: return "DECIMAL("+colSize+","+colDecimals+")";
         case Types.DOUBLE: return "DOUBLE";
         case Types.FLOAT: return "FLOAT";
         case Types.INTEGER: return "INTEGER";
         case Types.NUMERIC: return "NUMERIC("+colSize+","+colDecimals+")";
         case Types.SMALLINT: return "SMALLINT";
         case Types.TIME: return "TIME";
         case Types.TIMESTAMP: return "TIMESTAMP";
         case Types.TINYINT: return "TINYINT";
         case Types.VARCHAR: return "VARCHAR("+colSize+")";
         
         default: return "??";
      }
   }


   /**
    * Reimplementation of describeCmd using connection.prepareStatement instead
    * of getMetaData.
    * 
    * @param cmd
    * @param st
    * @throws Exception
    */
   private void describe2Cmd (String cmd, Tokenizer st) throws Exception {
      String tablename = st.nextToken().toUpperCase();
      // ddl is an instance field shared with describeData, so it is reset on every DESCRIBE.
      ddl = false;
      
      if (st.hasNext()) {
         String tkn = st.nextToken().toUpperCase();
         if (! tkn.equals("AS")) throw new Exception("Syntax error in DESCRIBE command");
         tkn = st.nextToken().toUpperCase();
         if (! tkn.equals("DDL")) throw new Exception("Syntax error in DESCRIBE command");
         ddl = true;
      }
      
      if (st.hasNext()) {
         throw new Exception("Syntax error in DESCRIBE command");
      }
      
      PreparedStatement ps = conn.prepareStatement("select * from "+tablename);
      // Reads metadata without running the query; JDBC lets a driver return null here when it
      // cannot tell before executing.
      ResultSetMetaData md = ps.getMetaData(); //obtain the ResultSetMetaData
      if (md == null) {
         System.err.println("ResultSetMetaData is null");
         return;
      }
      int columnCount = md.getColumnCount();
      if (ddl)
         System.out.println("create table " + tablename + " (");
      else
         describeHeaders();
      String comma = " ";
      for (int i = 1; i <= columnCount; i++) {
         String colName = md.getColumnName(i);
         int dataType = md.getColumnType(i);
         String typeName = md.getColumnTypeName(i);
         int colSize = md.getPrecision(i);
         int colDecimals = md.getScale(i);
         if (ddl) {
            System.out.println(comma+colName+" "+dataTypeToString(dataType, colSize, colDecimals)+" -- "+typeName);
            comma = ",";
         }
         else {
            describeData(colName, dataType, typeName, colSize, colDecimals);
         }
      }
      if (ddl)
         System.out.println(");");
   }

   
   /**
    * Reimplementation of describeCmd using connection.prepareStatement AND 
    * PreparedStatement.executeQuery() AND ResultSet.getMetaData() instead
    * of connection.getMetaData.
    * 
    * @param cmd
    * @param st
    * @throws Exception
    */
   private void describe3Cmd (String cmd, Tokenizer st) throws Exception {
      String tablename = st.nextToken().toUpperCase();
      ddl = false;
      
      if (st.hasNext()) {
         String tkn = st.nextToken().toUpperCase();
         if (! tkn.equals("AS")) throw new Exception("Syntax error in DESCRIBE command");
         tkn = st.nextToken().toUpperCase();
         if (! tkn.equals("DDL")) throw new Exception("Syntax error in DESCRIBE command");
         ddl = true;
      }
      
      if (st.hasNext()) {
         throw new Exception("Syntax error in DESCRIBE command");
      }
      
      PreparedStatement ps = conn.prepareStatement("select * from "+tablename);
      // Runs the full select just to read its metadata. Neither the result set nor the statement
      // is closed here.
      ResultSet rs = ps.executeQuery();
      ResultSetMetaData md = rs.getMetaData(); //obtain the ResultSetMetaData
      if (md == null) {
         System.err.println("ResultSetMetaData is null");
         return;
      }
      int columnCount = md.getColumnCount();
      if (ddl)
         System.out.println("create table " + tablename + " (");
      else
         describeHeaders();
      String comma = " ";
      for (int i = 1; i <= columnCount; i++) {
         String colName = md.getColumnName(i);
         int dataType = md.getColumnType(i);
         String typeName = md.getColumnTypeName(i);
         int colSize = md.getPrecision(i);
         int colDecimals = md.getScale(i);
         if (ddl) {
            System.out.println(comma+colName+" "+dataTypeToString(dataType, colSize, colDecimals)+" -- "+typeName);
            comma = ",";
         }
         else {
            describeData(colName, dataType, typeName, colSize, colDecimals);
         }
      }
      if (ddl)
         System.out.println(");");
   }

   
   private void describeCmd (String cmd, Tokenizer st) throws Exception {
      String tablename = st.nextToken().toUpperCase();
      ddl = false;
      
      if (st.hasNext()) {
         String tkn = st.nextToken().toUpperCase();
         if (! tkn.equals("AS")) throw new Exception("Syntax error in DESCRIBE command");
         tkn = st.nextToken().toUpperCase();
         if (! tkn.equals("DDL")) throw new Exception("Syntax error in DESCRIBE command");
         ddl = true;
      }
      
      if (st.hasNext()) {
         throw new Exception("Syntax error in DESCRIBE command");
      }
      
      DatabaseMetaData metaData = conn.getMetaData();
      String schema = null;
      String catalog = null;
      // "C.S.T" becomes catalog C, schema S, table T; "S.T" becomes schema S, table T. A name
      // starting with "." is not split.
      int i = tablename.indexOf('.');
      if (i > 0) {
         int j = tablename.indexOf('.', i+1);
         if (j > 0) {
            catalog = tablename.substring(0, i);
            schema = tablename.substring(i+1, j);
            tablename = tablename.substring(j+1);
         } 
         else {
            schema = tablename.substring(0, i);
            tablename = tablename.substring(i+1);
         }
      }
      // The name was uppercased, and getColumns matches patterns against the stored names, so it
      // finds only names stored in upper case.
      ResultSet columns = metaData.getColumns(catalog, schema, tablename, "%");
      if (ddl)
         System.out.println("create table " + tablename + " (");
      else
         describeHeaders();
      // The first DDL column line starts with a space and later ones with a comma, so no trailing
      // comma is left before ");".
      String comma = " ";
      while (columns.next()) {
         // getColumns columns: 4 name, 5 java.sql.Types code, 6 type name, 7 size, 9 decimal
         // digits.
         String colName = columns.getString(4);
         int dataType = columns.getInt(5);
         String typeName = columns.getString(6);
         int colSize = columns.getInt(7);
         int colDecimals = columns.getInt(9);
         if (ddl) {
            System.out.println(comma+colName+" "+dataTypeToString(dataType, colSize, colDecimals)+" -- "+typeName);
            comma = ",";
         }
         else {
            describeData(colName, dataType, typeName, colSize, colDecimals);
         }
      }
      if (ddl)
         System.out.println(");");
   }
   
   /**
    * ddl selects the DDL line form; otherwise a row is padded to describeColumnWidths.
    */
   private void describeData (String colName, int dataType, String typeName, int colSize, int colDecimals) {
      if (ddl) {
         System.out.println(","+colName+" "+dataTypeToString(dataType, colSize, colDecimals)+" -- "+typeName);
         return;
      }
      
      int[] w = describeColumnWidths;
      int i = 0;
      System.out.print(pad(colName, w[i++]));
      System.out.print(pad(typeName, w[i++]));
      System.out.print(pad(dataType, w[i++]));
      System.out.print(pad(colSize, w[i++]));
      System.out.println();
   }


   private void describeHeaders () {
      int[] w = describeColumnWidths;
      int i = 0;
      System.out.print(pad("colName", w[i++]));
      System.out.print(pad("typeName", w[i++]));
      // Numeric columns are right-aligned to line up with pad(int, ...), which left-pads.
      System.out.print(leftPad("dataType", w[i++]));
      System.out.print(leftPad("colSize", w[i++]));
      System.out.println();
   }
   

   private void displayResultSet (ResultSet rs) throws SQLException {
      ResultSetMetaData rsmd = rs.getMetaData();
      int numcols = rsmd.getColumnCount();
      // the formats of config detail, then this query's own widths
      List columnFormats = new ArrayList();
      if (this.columnFormats != null) {
         columnFormats.addAll(this.columnFormats);
      }
      
      // Formats from "config detail" cover the first columns in order; any remaining column gets
      // "a" plus the driver's display size. Formats beyond the column count are ignored.
      for (int i = columnFormats.size()+1; i <= numcols; i++) {
         int width = rsmd.getColumnDisplaySize(i);
         columnFormats.add("a"+width);
      }
      
      // display column heading
      int n = 0;
      String sep = "";
      for (int i = 1; i <= numcols; i++) {
         String s = rsmd.getColumnLabel(i);
         String fmt = (String) columnFormats.get(i-1);
         // A format is one letter followed by a width. "a" left-aligns the text in that width; any
         // other letter right-aligns it. "a10" gives 10 wide left-aligned, "n8" gives 8 wide
         // right-aligned.
         int width = Integer.parseInt(fmt.substring(1));
         if (fmt.charAt(0) == 'a')
            s = rightPad(s, width);
         else
            s = leftPad(s, width);
         s = s.substring(0, width);
         System.out.print(sep+s);
         sep = "  ";
      }
      System.out.println("");
      
      while (rs.next()) {
         n++;
         sep = "";
         for (int i = 1; i <= numcols; i++) {
            try {
               String s = rs.getString(i);
               
               String fmt = (String) columnFormats.get(i-1);
               int width = Integer.parseInt(fmt.substring(1));
               if (fmt.charAt(0) == 'a')
                  s = rightPad(s, width);
               else
                  s = leftPad(s, width);
               s = s.substring(0, width);
            
               System.out.print(sep+s);
               sep = "  ";
            }
            catch (Exception e) {
               e.printStackTrace();
            }
         }
         System.out.println("");
         // n is counted before the check, so "config max 0" still shows one row, and any negative
         // value means no limit.
         if (maxRows >= 0  &&  n >= maxRows) break;
      }
      System.out.println(n+" rows displayed");
   }


   /**
    * <br/>exec - execute one command
    * <br/>
    * <br/>--------------------------------------------------------------------
    * <br/>
    * @param cmd
    * <br/>
    * @throws Exception
    */
   private void exec (String cmd) throws Exception {
      String whitespace = " \t";
      String delimiters = ",()<>!+-*[]";
      String[] tkns = new String[0];
      
      Tokenizer st = new Tokenizer(cmd, whitespace, delimiters, tkns);
      // Only the first word is lowercased for matching; anything that is not a known keyword is
      // sent to the database as SQL.
      String tkn = st.nextToken().toLowerCase();
      if (tkn.equals("config"))
         configCmd(cmd, st);
      else if (tkn.equals("info"))
         infoCmd(cmd, st);
      else if (tkn.equals("prepare"))
         prepareCmd(cmd, st);
      else if (tkn.equals("execute"))
         executeCmd(cmd, st);
      else if (tkn.equals("describe"))
         describeCmd(cmd, st);
      else if (tkn.equals("describe2"))
         describe2Cmd(cmd, st);
      else if (tkn.equals("describe3"))
         describe3Cmd(cmd, st);
      else if (tkn.equals("list"))
         listCmd(cmd, st);
      else if (tkn.equals("copy"))
         copyCmd(cmd, st);
      else if (tkn.equals("help"))
         helpCmd(cmd, st);
      else if (tkn.equals("exit"))
         throw new ExitException(this);
      else
         sqlCmd(cmd);
   }


   private void executeCmd (String cmd, Tokenizer st) throws Exception {
      String stmtName = st.nextToken();
      PreparedStatement ps = (PreparedStatement) preparedStatements.get(stmtName);
      
      if (ps == null) {
         throw new Exception ("Prepared statement not found: "+stmtName);
      }
      
      if (st.hasNext()) {
         
         String tkn = st.nextToken();
         if (! tkn.equalsIgnoreCase("using"))
            throw new Exception ("Invalid syntax: "+cmd);
         
         if (! st.hasNext())
            throw new Exception ("Invalid syntax: "+cmd);
         
         int i = 1;
         while (true) {
            String param = st.nextToken();
            // A parameter starting with a single quote loses its first and last characters; other
            // parameters are bound as they stand.
            if (param.charAt(0) == '\'') {
               // strip quotes
               param = param.substring(1, param.length()-1);
            }
            // Parameters bind from 1 in the order given, and each must be followed by a comma or
            // the end of the command.
            ps.setString(i, param);
            i++;
            if (! st.hasNext())
               break;
            
            String comma = st.nextToken();
            if (! comma.equalsIgnoreCase(","))
               throw new Exception ("Invalid syntax: "+cmd);
         }
         
      } // if there were parameters
      
      boolean isQuery = ps.execute();
      if (isQuery) {
         ResultSet rs = ps.getResultSet();

         displayResultSet(rs);
      }
      else {
         int updateCount = ps.getUpdateCount();
         System.out.println(updateCount + " rows updated/inserted/deleted");
      }
   } // executeCmd


   /**
    * <br/>go - program entry point
    * <br/>
    * <br/>--------------------------------------------------------------------
    * <br/>
    * <br/>@throws Exception
    */
   void go (String[] args) throws Exception {
      // args[0] names the script file of ";"-terminated commands.
      String fname = args[0];
      FileInputStream fis = new FileInputStream(fname);
      DataInputStream dis = new DataInputStream(fis);
      while (true) {
         String cmd = readCmd(dis);
         if (cmd.equals("")) {
            // eof
            dis.close();
            fis.close();
            return;
         }
         
         try {
            exec(cmd);
         }
         catch (ExitException ee) {
            return;
         }
         catch (Exception e) {
            System.err.println(e);
            if (error_detail) e.printStackTrace();
            
            errors++;
            
            if (e instanceof SQLException) {
               SQLException sqle = (SQLException) e;
               // Follows the SQLException chain so every chained driver error is printed, not just
               // the first.
               while ((sqle = sqle.getNextException()) != null) {
                  System.err.println(sqle);
                  if (error_detail) sqle.printStackTrace();
               }
            }

            // maxErrors starts at 0, so by default the first failure aborts the run; -1 turns the
            // limit off. With "config errors 2" the third failing command throws.
            if (maxErrors != -1) {
               if (errors > maxErrors) {
                  throw new Exception ("Maximum number of errors exceeded");
               }
            }
         } 
      }  
   } // go


   private void helpCmd (String cmd, Tokenizer st) throws Exception {
      if (st.hasNext())
         throw new Exception("Syntax error in HELP command");
      
      System.out.println("Commands:");
      System.out.println("  <sql statement>");
      System.out.println("  prepare <stmt-name> from <sql statement>");
      System.out.println("  execute <stmt-name> using <param>, <param>, ...");
      System.out.println("  copy <select-stmt-name> to <insert-stmt-name>");
      System.out.println("  list catalogs");
      System.out.println("  list schemas");
      System.out.println("  list tables [<schema>]");
      System.out.println("  list types");
      System.out.println("  info");
      System.out.println("  describe <table>");
      System.out.println("  describe2 <table>");
      System.out.println("  describe3 <table>");
      System.out.println("  config driver <jdbc-driver-classname>");
      System.out.println("  config url <jdbc-url>");
      System.out.println("  config errors <max-num-of-errors>");
      System.out.println("  config max <max-number-of-rows>");
      System.out.println("  config error_detail on|off");
      System.out.println("  config detail <fmt>,<fmt>,...");
      System.out.println("  config property <name> <value>");
      System.out.println("  help");
      System.out.println("  exit");
   }


   private void infoCmd (String cmd, Tokenizer st) throws Exception {
      if (st.hasNext())
         throw new Exception("Syntax error in INFO command");
      
      DatabaseMetaData md = conn.getMetaData();
      System.out.println("DatabaseProductName="+md.getDatabaseProductName());
      System.out.println("DatabaseProductVersion="+md.getDatabaseProductVersion());
      System.out.println("DatabaseMajorVersion="+md.getDatabaseMajorVersion());
      System.out.println("DatabaseMinorVersion="+md.getDatabaseMinorVersion());
      System.out.println("DriverName="+md.getDriverName());
      System.out.println("DriverVersion="+md.getDriverVersion());
      System.out.println("DriverMajorVersion="+md.getDriverMajorVersion());
      System.out.println("DriverMinorVersion="+md.getDriverMinorVersion());
      System.out.println("JDBCMajorVersion="+md.getJDBCMajorVersion());
      System.out.println("JDBCMinorVersion="+md.getJDBCMinorVersion());
      System.out.println("URL="+md.getURL());
      System.out.println("UserName="+md.getUserName());
      System.out.println("CatalogTerm="+md.getCatalogTerm());
      System.out.println("SchemaTerm="+md.getSchemaTerm());
      System.out.println("CatalogAtStart="+md.isCatalogAtStart());
   }
   
   
   private String leftPad (int num, int width) {
      return leftPad(""+num, width);
   }

   
   /**
    * A null becomes blanks, and text longer than width is cut, so the result is always exactly
    * width characters: leftPad("42", 5) gives "   42".
    */
   private String leftPad (String str, int width) {
      if (str == null) {
         str = "";
      }
      if (str.length() > width) {
         str = str.substring(0, width);
      }
      
      int len = str.length();
      char[] chars = new char[width - len];
      Arrays.fill(chars, ' ');
      StringBuffer buf = new StringBuffer(width);
      buf.append(chars);
      buf.append(str);
      return buf.toString();
   }
   
   
   private void listCatalogsCmd (String cmd, Tokenizer st) throws Exception {
      if (st.hasNext())
         throw new Exception("Syntax error in LIST CATALOGS command");
      
      DatabaseMetaData metaData = conn.getMetaData();
      ResultSet catalogs = metaData.getCatalogs();
      while (catalogs.next()) {
         String catalogName = catalogs.getString(1);
         System.out.println("  "+catalogName);
      }
   }
   
   private void listCmd (String cmd, Tokenizer st) throws Exception {
      // Subcommands are case-sensitive, and an unknown one is ignored without an error.
      String tkn = st.nextToken();
      if (tkn.equals("catalogs"))
         listCatalogsCmd(cmd, st);
      else if (tkn.equals("schemas"))
         listSchemasCmd(cmd, st);
      else if (tkn.equals("tables"))
         listTablesCmd(cmd, st);
      else if (tkn.equals("types"))
         listTypesCmd(cmd, st);
   }
   
   private void listSchemasCmd (String cmd, Tokenizer st) throws Exception {
      if (st.hasNext())
         throw new Exception("Syntax error in LIST SCHEMAS command");
      
      DatabaseMetaData metaData = conn.getMetaData();
      ResultSet schemas = metaData.getSchemas();
      ResultSetMetaData md = schemas.getMetaData();
      int columnCount = md.getColumnCount();
      while (schemas.next()) {
         String schemaName = schemas.getString(1);
         // Drivers that return a catalog column get "catalog.schema"; others get the schema alone.
         if (columnCount > 1) {
            String catalogName = schemas.getString(2);
            System.out.println("  "+catalogName+"."+schemaName);
         }
         else {
            System.out.println("  "+schemaName);
         }
      }
  }

   
   private void listTablesCmd (String cmd, Tokenizer st) throws Exception {
      String catalog = null;
      String schema = null;
      
      if (st.hasNext())
         schema = st.nextToken();
         
      if (st.hasNext())
         throw new Exception("Syntax error in LIST TABLES command");
      
      // "C.S" is split at the first dot into catalog C and schema S. A null table type list asks
      // for every type.
      if (schema != null) {
         int i = schema.indexOf('.');
         if (i > 0) {
            catalog = schema.substring(0, i);
            schema = schema.substring(i+1);
         }
      }

      DatabaseMetaData metaData = conn.getMetaData();
      ResultSet tables = metaData.getTables(catalog, schema, "%", null);
      while (tables.next()) {
         String catalogName = tables.getString(1);
         String schemaName = tables.getString(2);
         String tableName = tables.getString(3);
         // The catalog is printed only when the driver reports a non-empty one.
         if (catalogName != null && ! catalogName.equals(""))
            System.out.println("  "+catalogName+"."+schemaName+"."+tableName);
         else
            System.out.println("  "+schemaName+"."+tableName);
      }
   }

   
   private void listTypesCmd (String cmd, Tokenizer st) throws Exception {
      if (st.hasNext())
         throw new Exception("Syntax error in LIST TYPES command");

      DatabaseMetaData metaData = conn.getMetaData();
      ResultSet types = metaData.getTypeInfo();
      while (types.next()) {
         String typeName = types.getString(1);
         int dataType = types.getInt(2);
         System.out.print(pad(typeName, 30));
         System.out.print(pad(dataType, 10));
         System.out.println();
      }
   }
   
   
   /**
    * Numbers are right-aligned and strings left-aligned.
    */
   private String pad (int num, int width) {
      return leftPad(num, width);
   }
   
   
   private String pad (String str, int width) {
      return rightPad(str, width);
   }
   
   
   private void prepareCmd (String cmd, Tokenizer st) throws Exception {
      String stmtName = st.nextToken();
      String tkn = st.nextToken();
      if (! tkn.equalsIgnoreCase("from"))
         throw new Exception ("Invalid syntax: "+cmd);
      
      // strip off the first 3 words (prepare <statementName> from)
      int i = cmd.indexOf(' ');
      cmd = cmd.substring(i).trim();
      i = cmd.indexOf(' ');
      cmd = cmd.substring(i).trim();
      i = cmd.indexOf(' ');
      cmd = cmd.substring(i).trim();
      
      PreparedStatement ps = conn.prepareStatement(cmd);
      // Preparing under an existing name replaces the map entry. The statement stays open for
      // reuse by EXECUTE and COPY.
      preparedStatements.put(stmtName, ps);
      System.out.println("Prepared statement "+stmtName);
   }


   /**
    * <br/>readCmd - read one command from input stream
    * <br/>
    * <br/>--------------------------------------------------------------------
    * <br/>
    * @param dis 
    * @return the full command
    * @throws IOException
    */
   private String readCmd (DataInputStream dis) throws IOException {
      String cmd = "";
      
      while (true) {
         String s = dis.readLine();
         if (s == null) {
            // eof
            return cmd.trim();
         }
         // Echoes the raw line, comment included, before it is parsed.
         System.out.println(">> "+s);
         // strip comments
         int i = s.indexOf("--");
         if (i >= 0) s = s.substring(0, i);
         s = s.trim();
         // Lines are joined with single spaces until one ends in ";", so a command may span lines.
         // The ";" is removed and an empty string is returned only at end of file with nothing
         // read.
         cmd = cmd + " " + s;
         if (s.endsWith(";")) {
            int len = cmd.length();
            return cmd.substring(0, len-1).trim();
         }
      }
   }


   private String rightPad (int num, int width) {
      return rightPad(""+num, width);
   }

   
   /**
    * Same rules as leftPad with the padding after the text: rightPad("ab", 4) gives "ab  ".
    */
   private String rightPad (String str, int width) {
      if (str == null) {
         str = "";
      }
      if (str.length() > width) {
         str = str.substring(0, width);
      }
      
      int len = str.length();
      char[] chars = new char[width - len];
      Arrays.fill(chars, ' ');
      StringBuffer buf = new StringBuffer(width);
      buf.append(str);
      buf.append(chars);
      return buf.toString();
   }
   
   
   private void sqlCmd (String cmd) throws Exception {
      Statement s = conn.createStatement();
      // execute returns true only when the first result is a result set; otherwise the update
      // count is printed.
      boolean isQuery = s.execute(cmd);
      if (isQuery) {
         ResultSet rs = s.getResultSet();

         displayResultSet(rs);
      }
      else {
         int updateCount = s.getUpdateCount();
         System.out.println(updateCount + " rows updated/inserted/deleted");
      }
   }


   public static void main (String[] args) throws Exception {
      new JSql().go(args);
   }
   

   public static class ExitException extends Exception {
      final JSql owner;
      public ExitException (JSql owner) {
         this.owner = owner;
      }
   }
   
   
}
