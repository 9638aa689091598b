package com.quararex.sdw.woa;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 资源处理类;
 * 仅用于处理字符串资源
 * */
public class StringResources {
	protected static HashMap stringMap;
    
    public static String getString(String key, Context context) {
        if (stringMap == null) {
            stringMap = new HashMap();
            loadStrings(context, "values/strings-ch.xml");
        }
        return (String) stringMap.get(key);
    }
    
    protected static void loadStrings(Context context, String fileName) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e1) {
        }
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            Document doc = builder.parse(inputStream);
            Element root = doc.getDocumentElement();
            NodeList groupList = root.getChildNodes();
            
            StringBuffer key = new StringBuffer();
            for (int i = 0; i < groupList.getLength(); i++) {
                Node stringsGroupNode = groupList.item(i);
                if (stringsGroupNode.getNodeType() == Element.ELEMENT_NODE) {
                    key.append(stringsGroupNode.getNodeName());
                    key.append("_");
                    NodeList stringList = stringsGroupNode.getChildNodes();
                    for (int j = 0; j < stringList.getLength(); j++) {
                        Node stringNode = stringList.item(j);
                        if (stringNode.getNodeType() == Element.ELEMENT_NODE) {

                            key.append(stringNode.getNodeName());

                            Node valueNode = stringNode.getFirstChild();
                            stringMap.put(key.toString(), valueNode.getNodeValue());
                            
                            key.delete(key.indexOf("_")+1, key.length());
                        }
                    }
                    key.delete(0, key.length());
                }
            }
        } catch (IOException e) {
            LogUtil.printStackTrace(e);
        } catch (SAXException e) {
            LogUtil.printStackTrace(e);
        }
    }
}
