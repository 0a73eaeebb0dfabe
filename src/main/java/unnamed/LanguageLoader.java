/*
 * Reads the string table from the resource /mo_lang.dat. The file holds a UTF header, a language
 * count and a word count, then every language name, then wordCount UTF strings for each language
 * in turn. loadLanguage copies the chosen language's strings into the shared static textTable, and
 * getText indexes that table. The constructor loads "English" first, so its strings fill any
 * entries later languages leave as "x".
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class LanguageLoader
{
  private String resourcePath = "/mo_lang.dat";

  public static String[] languages;

  /**
   * Fixed at 57 entries; a file with more words per language makes loadLanguage throw and return
   * false.
   */
  public static String[] textTable = new String[57];

  public LanguageLoader()
  {
    loadLanguage("English");
  }

  public final String[] loadLanguageNames()
  {
    try
    {
      InputStream is = getClass().getResourceAsStream(resourcePath);
      DataInputStream dis = new DataInputStream(is);
      String header = dis.readUTF();
      int langCount = dis.readInt();
      int wordCount = dis.readInt();

      languages = new String[langCount];
      for (int j = 0; j < langCount; j++)
      {
        languages[j] = dis.readUTF();
        languages[j] = languages[j].trim();
      }
      dis.close();
      return (languages);
    }
    catch (Exception e)
    {
      System.out.println("load lang error:" + e);
    }
    return (null);
  }

  public final boolean loadLanguage(String language)
  {
    language = language.trim();
    try
    {
      InputStream is = getClass().getResourceAsStream(resourcePath);
      DataInputStream dis = new DataInputStream(is);
      String header = dis.readUTF();
      int langCount = dis.readInt();
      int wordCount = dis.readInt();
      // If the name is not found, searchLang stays 0 and the first language is loaded.
      int searchLang = 0;
      languages = new String[langCount];

      for (int i = 0; i < langCount; i++)
      {
        languages[i] = dis.readUTF();
        languages[i] = languages[i].trim();
        if (language.equals(languages[i]))
        {
          searchLang = i;
        }
      }
      // The file has no index, so every language's strings are read in turn to reach the chosen
      // one.
      for (int i = 0; i < langCount; i++)
      {
        for (int j = 0; j < wordCount; j++)
        {
          String str = dis.readUTF();
          if (i == searchLang)
          {
            str = str.trim();
            // An "x" entry keeps the text already in that slot.
            if (!str.equals("x"))
            {
              textTable[j] = str;
            }
          }
        }
      }
      dis.close();
      return (true);
    }
    catch (Exception e)
    {
      System.out.println("load lang error:" + e);
      return (false);
    }
  }

  public final String getText(int id)
  {
    return (textTable[id]);
  }

}
