package kku.jsql;

/**
 * <br/>Tokenizer - splits one command into tokens
 * <br/>
 * <br/>Whitespace only separates tokens; each delimiter character is a token
 * <br/>of its own; a single-quoted string is one token, quotes included; a '-'
 * <br/>directly followed by a digit begins a number token; each of the given
 * <br/>tokens is returned whole; anything else runs up to the next whitespace
 * <br/>or delimiter.
 */
public class Tokenizer
{
   
   /**
    * Index of the next unread character; only ever moves forward.
    */
   private String text;
   private String whitespace;
   private String delimiters;
   private String[] tokens;
   private int pos = 0;


   public Tokenizer (String text, String whitespace, String delimiters, String[] tokens) {
      this.text = text;
      this.whitespace = whitespace;
      this.delimiters = delimiters;
      this.tokens = tokens;
   }


   /**
    * Moves pos past whitespace as a side effect, so the next token starts at pos.
    */
   public boolean hasNext () {
      while (pos < text.length() && whitespace.indexOf(text.charAt(pos)) >= 0)
         pos++;
      return pos < text.length();
   }


   public String nextToken () throws Exception {
      if (! hasNext())
         throw new Exception ("Unexpected end of command: "+text);
      
      int start = pos;
      // Given tokens are tried first, in array order, with no word-boundary check. The first
      // prefix match wins, so a longer token must come before any token that is its prefix.
      for (int i = 0; i < tokens.length; i++) {
         if (text.startsWith(tokens[i], pos)) {
            pos += tokens[i].length();
            return tokens[i];
         }
      }
      
      char c = text.charAt(pos++);
      if (c == '\'') {
         // An unclosed quote runs to the end of the text.
         int end = text.indexOf('\'', pos);
         pos = (end < 0) ? text.length() : end+1;
      }
      else if (delimiters.indexOf(c) < 0  ||  (c == '-'  &&  pos < text.length()  &&  Character.isDigit(text.charAt(pos)))) {
         while (pos < text.length()  &&  whitespace.indexOf(text.charAt(pos)) < 0  &&  delimiters.indexOf(text.charAt(pos)) < 0)
            pos++;
      }
      return text.substring(start, pos);
   }
   
   
}
