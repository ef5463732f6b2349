/*
 * Builds objects from XML raw resources by reflection, filling each declared field of the target
 * class from the child element of the same name. loadObject and loadList open a raw resource,
 * parse it as UTF-8 with dom4j and pass the root element to parseObject or parseList. They return
 * null on any failure. List fields recurse through parseList: a field named groups holds Group
 * objects, and any other list field holds Work objects.
 */
package com.ixtafen.cross_stitch.util;

import android.content.Context;

import com.ixtafen.cross_stitch.bean.Group;
import com.ixtafen.cross_stitch.bean.Work;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * 用于解析XML资源的工具类
 */

public class ResourceLoader<T> {

    /**
     * Needs a no-argument constructor that newInstance can call. Fields with non-empty trimmed
     * text are converted by type: long, String, double, int, Date and primitive boolean. Other
     * field types are skipped but still count as a match. List fields do not count, so an element
     * whose only data is a list gives null.
     */
    public static Object parseObject(Element node, Class toWhat) throws IllegalAccessException, InstantiationException {
        boolean success = false;
        Field[] fields = toWhat.getDeclaredFields();
        Object obj = toWhat.newInstance();
        for (Field field : fields) {
            field.setAccessible(true);
            String name = field.getName();
            try {
                // This first call only probes the element. An exception here skips the field.
                node.elementTextTrim(name);
            } catch (Exception e) {
                continue;
            }
            if (node.elementTextTrim(name) != null && !"".equals(node.elementTextTrim(name))) {
                // Malformed numbers throw NumberFormatException out of this method. loadObject and
                // loadList catch it and return null.
                if (field.getType().equals(Long.class) || field.getType().equals(long.class)) {
                    field.set(obj, Long.parseLong(node.elementTextTrim(name)));
                    success = true;
                } else if (field.getType().equals(String.class)) {
                    field.set(obj, node.elementTextTrim(name));
                    success = true;
                } else if (field.getType().equals(Double.class) || field.getType().equals(double.class)) {
                    field.set(obj, Double.parseDouble(node.elementTextTrim(name)));
                    success = true;
                } else if (field.getType().equals(Integer.class) || field.getType().equals(int.class)) {
                    field.set(obj, Integer.parseInt(node.elementTextTrim(name)));
                    success = true;
                } else if (field.getType().equals(Date.class)) {
                    // Date.parse throws IllegalArgumentException on text it cannot read, which
                    // likewise ends in a null from the load methods.
                    field.set(obj, new Date(Date.parse(node.elementTextTrim(name))));
                    success = true;
                } else if (field.getType().equals(boolean.class)) {
                    field.set(obj, Boolean.parseBoolean(node.elementTextTrim(name)));
                    success = true;
                } else {
                    success = true;
                }
            } else if (field.getType().equals(List.class)) {
                if (node.element(name) != null) {
                    if ("groups".equals(name)) {
                        field.set(obj, parseList(node.element(name), Group.class));
                    } else {
                        field.set(obj, parseList(node.element(name), Work.class));
                    }
                }
            }
        }

        return success ? obj : null;
    }

    /**
     * Treats each child element as one object. Children that fill no field give null and are left
     * out, so the list can be shorter than the child count.
     */
    public static List parseList(Element node, Class toWhat) throws IllegalAccessException, InstantiationException {
        List elements = node.elements();
        List list = new ArrayList();
        for (int i = 0; i < elements.size(); i++) {
            Object obj = parseObject((Element) elements.get(i), toWhat);
            if (obj != null) {
                list.add(obj);
            }
        }
        return list;
    }

    public static List loadList(Context context, int id, Class toWhat) {
        InputSource in = new InputSource(context.getResources().openRawResource(id));
        // Declares the resource's byte stream as UTF-8 to the parser.
        in.setEncoding("UTF-8");
        SAXReader saxReader = new SAXReader();
        Document document;
        try {
            document = saxReader.read(in);
            return parseList(document.getRootElement(), toWhat);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object loadObject(Context context, int id, Class toWhat) {
        InputSource in = new InputSource(context.getResources().openRawResource(id));
        in.setEncoding("UTF-8");
        SAXReader saxReader = new SAXReader();
        Document document;
        try {
            document = saxReader.read(in);
            return parseObject(document.getRootElement(), toWhat);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
