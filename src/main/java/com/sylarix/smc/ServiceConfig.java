/*
 * Loads an XML file into static lookup state: the first clientProcessId value and, for every
 * element child of each serviceProcess, a map entry from the child's trimmed name to its value and
 * its service process name joined by "@". The two-argument init reloads only when forced or when
 * nothing has been loaded yet. Both init methods are synchronized, while the getters read the
 * volatile map without locking. A getter must not run before a successful init, because the map
 * starts as null.
 */
package com.sylarix.smc;

import java.io.File;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * wtc通信过程中,读取服务进程的xml配置文件,将子进程与服务进程的对应关系保存到全局变量中
 * 强制加载或尚未初始化时，重新读取xml配置文件
 */

public class ServiceConfig{

  /**
   * Keys are child process names. A child with value f1 under service process svcA is stored as
   * "f1@svcA".
   */
  private static volatile TreeMap childProcessNameTreeMap = null;

  /**
   * Stays -1 until a file is parsed. If a later step of init throws, the new id is kept while the
   * map and isInited keep their old values.
   */
  private static int intClientProcessId = -1;
  private static boolean isInited = false;

  public ServiceConfig()
  {
  }

  public static boolean isInited()
  {
    return isInited;
  }

  public static synchronized void init(String path
                              ,boolean ForceLoad) throws Exception
  {
    if(ForceLoad || !isInited)
    {
      init(path);
    }
  }

  /**
   * 解析wtc的client对应的xml配置文件
   */
  public static synchronized void init(String path) throws Exception
  {
      // A new map is built on every load, so entries from an earlier file never survive a reload.
      // It replaces the old one only when filled, so the unsynchronized getters never see it half
      // built.
      TreeMap treeMap = new TreeMap();
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Turn off external general and parameter entities and the loading of external DTDs before
      // the file is parsed.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.parse(new File(path));

      NodeList list = doc.getElementsByTagName("clientProcessId");
      // Only the first clientProcessId element is read, and its text must parse as an integer.
      intClientProcessId = (new Integer(list.item(0).getFirstChild().getNodeValue())).intValue();

      list = doc.getElementsByTagName("serviceProcess");

      Node serviceProcessNode = null;
      String strServiceProcessName = "";
      String strChildProcessName = "";
      String strChildProcessValue = "";

      for(int i=0;i<list.getLength();i++)
      {
        serviceProcessNode = list.item(i);
        strServiceProcessName = serviceProcessNode.getAttributes().getNamedItem("name").getNodeValue().trim();
        NodeList childProcessNodeList = serviceProcessNode.getChildNodes();
        for(int j=0;j<childProcessNodeList.getLength();j++)
        {
          // Only element nodes count. Whitespace text between children is skipped, and each
          // element needs "name" and "value" attributes.
          if( childProcessNodeList.item(j).getNodeType() == Node.ELEMENT_NODE )
          {
            strChildProcessName = childProcessNodeList.item(j).getAttributes().getNamedItem("name").getNodeValue().trim();
            strChildProcessValue = childProcessNodeList.item(j).getAttributes().getNamedItem("value").getNodeValue().trim();
            // A child name that repeats, even under another service process, keeps the last entry
            // read.
            treeMap.put(strChildProcessName,(new StringBuffer()).append(strChildProcessValue).append(DELIMETER).append(strServiceProcessName).toString());
          }
        }
      }
      childProcessNameTreeMap = treeMap;
      isInited = true;
  }

  public static String getServiceProcessName(String childProcessName)
  {
    String value = (String)childProcessNameTreeMap.get(childProcessName);
    // Returns the text after the first "@", so "f1@svcA" gives svcA. An unknown name makes value
    // null, and this line then throws.
    return value.substring(value.indexOf(DELIMETER)+DELIMETER.length());
  }

  public static String getuserFunctionValue(String childProcessName)
  {
    String value = (String)childProcessNameTreeMap.get(childProcessName);
    // Returns the text before the first "@", so "f1@svcA" gives f1.
    return value.substring(0,value.indexOf(DELIMETER));
  }

  public static int getClientProcessId()
  {
    return intClientProcessId;
  }

  public static void main(String[] args)
  {
  }

  private final static String DELIMETER = "@";

}
