/*
 * Rewrites a theme XML so that variable names no longer clash, and caches the result beside the
 * source file. replaceXml parses the file into a DOM. walkNodes then stamps elements with a
 * document-order myindex, pushes a string mytype down the tree and hands Var elements to
 * processVar. processVar renames system-variable redefinitions, duplicates and unnamed vars, and
 * records them in replaceTargets and pendingReplaces. replaceXml then moves #name and @name
 * references through renameReferences and replaceReferences, both built on replaceToken, and
 * writes replace.xml. When nothing changed, it leaves a noNeedReplace marker instead. All of this
 * shares instance state that replaceXml resets.
 */
package ralneRia.clock;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ralneRia.expression.ExpressionValue;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;

public class XmlResourceManager {

    /**
     * Suffix counter for generated names. It grows for each unnamed or duplicate var, and a value
     * above zero on its own makes replaceXml write replace.xml.
     */
    private int autoReplaceCount = 0;
    /**
     * Var name -> first occurrence
     */
    private HashMap<String, VarRef> firstVars = new HashMap<>();
    /**
     * (oldRef, newRef) pairs for duplicated var names
     */
    private ArrayList<ReplacePair> pendingReplaces = new ArrayList<>();
    /**
     * system variable name -> first Var that redefines it
     */
    private HashMap<String, VarRef> replaceTargets = new HashMap<>();
    /**
     * Global element index counter for document order
     */
    private int elementIndex = 0;
    /** Tracks whether any var named "hour" exists in the XML */
    private boolean hasHourVar = false;

    public XmlResourceManager() {
    }

    private static class VarRef {
        /**
         * The enclosing Group or Lockscreen element, or the document root, in effect when
         * walkNodes met the var.
         */
        Element parent;
        /**
         * The Var element itself. Its name attribute may already have been rewritten by
         * processVar.
         */
        Element element;
    }

    /**
     * Pairs a duplicate var (newRef) with the first var of that name (oldRef), so references can
     * later be moved to the new name.
     */
    private static class ReplacePair {
        VarRef oldRef;
        VarRef newRef;
    }

    /**
     * Annotate all elements with global document-order index and register Var elements.
     */
    private void walkNodes(ThemeEngine context, Element node, int level, Element parentGroup) {
        // Only elements with no child nodes take the leaf branch. An element holding just text has
        // a text child, so it goes down the path below instead.
        NodeList children = node.getChildNodes();
        if (children == null || children.getLength() <= 0) {
            if (node.getNodeName().equalsIgnoreCase("Var")) {
                processVar(context, node, parentGroup);
            }
            // A childless Var has already gone through processVar, which also names it when its
            // name is empty.
            node.setAttribute("myindex", "" + elementIndex);
            elementIndex++;
            return;
        }

        int childLevel = level + 1;
        // Entering a Group or Lockscreen makes it the group for everything beneath it, so nested
        // vars are compared against that group in processVar.
        if ("Group".equalsIgnoreCase(node.getNodeName()) || "Lockscreen".equalsIgnoreCase(node.getNodeName())) {
            parentGroup = node;
        } else if ("Var".equalsIgnoreCase(node.getNodeName())) {
            // A Var with children and no name only gets an auto_replace_ name. It never reaches
            // processVar, so it is not tracked for duplicates.
            String varName = node.getAttribute("name");
            if (TextUtils.isEmpty(varName)) {
                node.setAttribute("name", TextBuilder.begin("auto_replace_").append(autoReplaceCount).toString());
                autoReplaceCount++;
            } else {
                processVar(context, node, parentGroup);
            }
        }

        if (node.getNodeType() == Node.ELEMENT_NODE) {
            // The element takes its own index before its children, so a parent always has a
            // smaller myindex than its descendants.
            node.setAttribute("myindex", "" + elementIndex);
            elementIndex++;
        }

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element childElement = (Element) child;
                // This stamp is overwritten when the recursive call stamps the child again.
                // Indices therefore advance by two per nested element but still follow document
                // order.
                childElement.setAttribute("myindex", "" + elementIndex);
                elementIndex++;
                // A VarArray with type="string" gives each element child mytype string. Elsewhere
                // a parent's string mytype is copied down, so it reaches every descendant below
                // that VarArray.
                if ("VarArray".equalsIgnoreCase(node.getNodeName())) {
                    if ("string".equalsIgnoreCase(node.getAttribute("type"))) {
                        childElement.setAttribute("mytype", "string");
                    }
                } else if ("string".equalsIgnoreCase(node.getAttribute("mytype"))) {
                    childElement.setAttribute("mytype", "string");
                }
                walkNodes(context, (Element) children.item(i), childLevel, parentGroup);
            }
        }
    }

    /**
     * Two vars count as the same type when both mytype values are empty or when they are equal
     * ignoring case. For example, "string" against an empty value gives false.
     */
    private boolean sameType(Element a, Element b) {
        String typeB = b.getAttribute("mytype");
        String typeA = a.getAttribute("mytype");
        if (TextUtils.isEmpty(typeB) && TextUtils.isEmpty(typeA)) {
            return true;
        }
        if (!TextUtils.isEmpty(typeB)) {
            if (typeB.equalsIgnoreCase(typeA)) {
                return true;
            }
        } else if (!TextUtils.isEmpty(typeA) && typeA.equalsIgnoreCase(typeB)) {
            return true;
        }
        return false;
    }

    /**
     * Recursively replace references to the old (first) var with the new var name.
     */
    private void replaceReferences(ReplacePair pair, String oldName, String newName, Element node) {
        // Attributes are rewritten only on childless elements. An element with children is just
        // descended into, and its own attributes keep the old name.
        NodeList children = node.getChildNodes();
        if (children != null && children.getLength() > 0) {
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    // Only children are compared here. When the search starts at a group that is
                    // also the old var's group, that whole group is still searched, and the index
                    // check below applies instead.
                    if (child == pair.oldRef.parent && sameType(pair.oldRef.element, pair.newRef.element)) {
                        continue; // skip the old var's own group
                    }
                    replaceReferences(pair, oldName, newName, (Element) child);
                }
            }
            return;
        }

        // Elements up to the new var in the same group keep the old name
        if (pair.newRef.parent == pair.oldRef.parent && sameType(pair.oldRef.element, pair.newRef.element)) {
            try {
                // Example: with the new var at myindex 12, an element at 8 is left alone and one
                // at 14 is rewritten. An index that cannot be parsed skips this check, so the
                // element is rewritten.
                if (Integer.parseInt(node.getAttribute("myindex")) <= Integer.parseInt(pair.newRef.element.getAttribute("myindex"))) {
                    return;
                }
            } catch (Throwable ignored) {
            }
        }

        NamedNodeMap attrs = node.getAttributes();
        if (attrs.getLength() <= 0) {
            return;
        }
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            // Attributes whose local name is name are skipped, so var declarations are not renamed
            // here.
            if ("name".equalsIgnoreCase(attr.getLocalName())) {
                continue;
            }
            String value = attr.getNodeValue();
            // A string-typed new var is referenced as @name, and any other type as #name. Example:
            // old n, new m, non-string: "#n, #nn" becomes "#m, #nn".
            boolean isString = !TextUtils.isEmpty(pair.newRef.element.getAttribute("mytype"))
                    && pair.newRef.element.getAttribute("mytype").equalsIgnoreCase("string");
            if (isString) {
                if (value.contains("@" + oldName)) {
                    String replaced = replaceToken(value, ConcatBuilder.wrap("@", oldName), ConcatBuilder.wrap("@", newName));
                    attr.setNodeValue(replaced);
                }
            } else if (value.contains("#" + oldName)) {
                String replaced = replaceToken(value, ConcatBuilder.wrap("#", oldName), ConcatBuilder.wrap("#", newName));
                attr.setNodeValue(replaced);
            }
        }
    }

    /**
     * Rename #oldName references in all attributes of the element except "name".
     */
    private void renameReferences(Element node, String oldName, String newName) {
        // Whole-token replacement over every attribute except name, using replaceToken.
        NamedNodeMap attrs = node.getAttributes();
        // Unlike replaceReferences, there is no index cutoff and no @ form, and only the element
        // passed in is touched, not its children.
        if (attrs.getLength() <= 0) {
            return;
        }
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            if ("name".equalsIgnoreCase(attr.getLocalName())) {
                continue;
            }
            String value = attr.getNodeValue();
            // This is a quick substring test. replaceToken then matches whole tokens, so "#hour"
            // inside "#hours" passes here but is left unchanged.
            if (value.contains("#" + oldName)) {
                String replaced = replaceToken(value, ConcatBuilder.wrap("#", oldName), "#" + newName);
                attr.setNodeValue(replaced);
            }
        }
    }

    /**
     * Replace whole-token occurrences of a variable name in an expression string.
     */
    private String replaceToken(String original, String oldToken, String newToken) {
        // Works on a copy padded with '~', where operators, commas and blanks become '~'. Each run
        // between them is one token, and only whole tokens equal to oldToken (ignoring case) are
        // replaced. If '+' is an operator, "#a+#ab" yields tokens "#a" and "#ab", so replacing
        // "#a" leaves "#ab" alone.
        StringBuilder sb = new StringBuilder(original);
        // The leading '~' lets the lookbehind match a token at position 0, and it shifts each
        // match start by one, which is undone below.
        char[] tokenizerChars = ("~" + original + "~").toCharArray();
        int start = 0;

        for (int i = 0; i < tokenizerChars.length; i++) {
            char c = tokenizerChars[i];
            if (ExpressionValue.isOperator(c) || c == ',' || Character.isWhitespace(c)) {
                tokenizerChars[i] = '~';
            }
        }

        String tokenized = new String(tokenizerChars);
        // A '~' already present in the original also splits tokens.
        Matcher m = Pattern.compile("(?<=\\~)[^\\~]+").matcher(tokenized);
        while (m.find()) {
            String match = m.group();
            if (match.equalsIgnoreCase(oldToken)) {
                // Maps back into the original by dropping the leading '~' and adding start, the
                // net length change from earlier replacements. Example: "#a,#a" with "#a" replaced
                // by "#bb". The first match at 1 gives index 0 and start becomes 1. The second
                // match at 4 gives index 4, and the result is "#bb,#bb".
                int index = m.start() - 1 + start;
                sb.replace(index, index + match.length(), newToken);
                start += newToken.length() - match.length();
            }
        }
        return sb.toString();
    }

    /**
     * Renames one Var in place and records it for the reference passes. The checks run in this
     * order: system variable, empty name, duplicate, first occurrence.
     */
    private void processVar(ThemeEngine context, Element varElement, Element parentGroup) {
        String varName = varElement.getAttribute("name");
        // This is checked before any rename, so a var named hour still counts even when it is
        // renamed below.
        if ("hour".equalsIgnoreCase(varName)) {
            hasHourVar = true;
        }
        if (context.variableManager.isSystemVariable(varName)) {
            // Later redefinitions of the same system variable reuse the first one's new name, so
            // they all merge into one var.
            if (replaceTargets.get(varName) != null) {
                VarRef target = replaceTargets.get(varName);
                varElement.setAttribute("name", target.element.getAttribute("name"));
                return;
            }
            // The new name is built from the var name, "_replace_" and the counter. Only the first
            // redefinition is stored, and replaceXml renames references within its group.
            String newName = TextBuilder.start(varName, "_replace_").append(autoReplaceCount).toString();
            varElement.setAttribute("name", newName);
            VarRef target = new VarRef();
            target.parent = parentGroup;
            target.element = varElement;
            replaceTargets.put(varName, target);
            return;
        }

        // An empty name gets a fresh auto_replace_ name, and no reference is rewritten for it.
        if (TextUtils.isEmpty(varName)) {
            varElement.setAttribute("name", TextBuilder.begin("auto_replace_").append(autoReplaceCount).toString());
            autoReplaceCount++;
            return;
        }

        // firstVars is a HashMap keyed by the exact name, so names that differ only in case are
        // treated as different vars.
        VarRef firstRef = firstVars.get(varName);
        if (firstRef != null) {
            // A repeat in the same group with the same type keeps the shared name when the first
            // var's expression passes isValidExpression. An exception there counts as invalid and
            // leads to a rename.
            if (firstRef.parent == parentGroup && sameType(firstRef.element, varElement)) {
                try {
                    String expr = firstRef.element.getAttribute("expression");
                    if (ExpressionValue.isValidExpression(expr)) {
                        return;
                    }
                } catch (Throwable ignored) {
                }
            }
            // Otherwise the repeat gets a new name and is paired with the first occurrence, and
            // replaceXml later moves references to the new name.
            String newName = TextBuilder.start(varName, "_replace_").append(autoReplaceCount).toString();
            varElement.setAttribute("name", newName);
            VarRef newRef = new VarRef();
            newRef.parent = parentGroup;
            newRef.element = varElement;
            ReplacePair pair = new ReplacePair();
            pair.oldRef = firstRef;
            pair.newRef = newRef;
            pendingReplaces.add(pair);
            autoReplaceCount++;
            return;
        }

        // On a first sighting the var becomes the reference point that later vars with this name
        // are compared against.
        VarRef newRef = new VarRef();
        newRef.parent = parentGroup;
        newRef.element = varElement;
        firstVars.put(varName, newRef);
    }

    /**
     * Returns the path the theme should load: replace.xml in the same directory when a rewrite was
     * written, and the source path otherwise, including after any failure.
     */
    public String replaceXml(ThemeEngine context, String xmlPath) {
        String result = xmlPath;
        try {
            File xmlFile = new File(xmlPath);
            // Either marker short-circuits, so the file is not parsed again after the first run. A
            // cached replace.xml is returned even if the source file later changes.
            String noNeedMarker = xmlFile.getParent() + "/noNeedReplace";
            if (new File(noNeedMarker).exists()) {
                return xmlPath;
            }
            String replacedPath = xmlFile.getParent() + "/replace.xml";
            if (new File(replacedPath).exists()) {
                return replacedPath;
            }

            // Reset before parsing, so a reused instance starts with empty maps and zeroed
            // counters.
            autoReplaceCount = 0;
            elementIndex = 0;
            hasHourVar = false;
            firstVars.clear();
            pendingReplaces.clear();
            replaceTargets.clear();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from theme files
            try {
                // If the factory rejects these features, the exception is ignored and the
                // factory's defaults stay in effect.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            FileInputStream fis = new FileInputStream(xmlPath);
            Document doc;
            try {
                doc = builder.parse(fis);
            } finally {
                fis.close();
            }
            Element root = doc.getDocumentElement();

            String version = root.getAttribute("version");
            context.log("XmlResourceManager", "root tag=" + root.getTagName() + " version=" + version + " oldVersion=" + context.oldVersion);
            // The log above shows oldVersion before this update. An unparsable version leaves
            // context.oldVersion as it was.
            if (!TextUtils.isEmpty(version)) {
                try {
                    context.oldVersion = Float.parseFloat(version);
                } catch (Exception ignored) {
                }
            }

            // Each top-level element is walked with root as its group, or with itself when it is a
            // Group, and non-element nodes are skipped. The root gets no myindex.
            NodeList topLevel = root.getChildNodes();
            if (topLevel != null) {
                for (int i = 0; i < topLevel.getLength(); i++) {
                    Node child = topLevel.item(i);
                    if (child.getNodeType() != Node.ELEMENT_NODE) continue;
                    Element defaultGroup = root;
                    if ("Group".equalsIgnoreCase(((Element) child).getNodeName())) {
                        defaultGroup = (Element) child;
                    }
                    walkNodes(context, (Element) child, 1, defaultGroup);
                }
            }

            // When no Var is named hour (ignoring case), a nohourvar file is created beside the
            // XML. createNewFile leaves an existing file as it is.
            if (!hasHourVar) {
                File nohourFlag = new File(xmlFile.getParent() + "/nohourvar");
                nohourFlag.createNewFile();
            }

            // autoReplaceCount alone can trigger the rewrite, so vars given auto names are written
            // out as well.
            if (pendingReplaces.size() > 0 || replaceTargets.size() > 0 || autoReplaceCount > 0) {
                // Rename references to system variables that the theme redefines
                if (replaceTargets.size() > 0) {
                    // Only direct element children of the redefinition's group are scanned, and
                    // Group children are skipped. References nested deeper keep the system
                    // variable's name.
                    for (Map.Entry<String, VarRef> entry : replaceTargets.entrySet()) {
                        String varName = entry.getKey();
                        VarRef varRef = entry.getValue();
                        Element parent = varRef.parent;
                        NodeList parentChildren = parent.getChildNodes();
                        if (parentChildren == null || parentChildren.getLength() <= 0) {
                            continue;
                        }
                        for (int i = 0; i < parentChildren.getLength(); i++) {
                            Node child = parentChildren.item(i);
                            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
                            Element childElement = (Element) child;
                            if (childElement.getNodeName().equalsIgnoreCase("Group")) continue;
                            renameReferences(childElement, varName, varRef.element.getAttribute("name"));
                        }
                    }
                }

                // Replace references to duplicated var names
                for (int i = 0; i < pendingReplaces.size(); i++) {
                    ReplacePair pair = pendingReplaces.get(i);
                    String oldName = pair.oldRef.element.getAttribute("name");
                    String newName = pair.newRef.element.getAttribute("name");
                    // Same type: search only the new var's group, otherwise the whole document
                    if (sameType(pair.oldRef.element, pair.newRef.element)) {
                        replaceReferences(pair, oldName, newName, pair.newRef.parent);
                    } else {
                        replaceReferences(pair, oldName, newName, root);
                    }
                }


                // Serialises the whole DOM, including the added myindex and mytype attributes, to
                // replace.xml.
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                DOMSource source = new DOMSource(doc);
                StreamResult output = new StreamResult(replacedPath);
                try {
                    transformer.transform(source, output);
                } catch (Throwable t) {
                    // A partial replace.xml is deleted before rethrowing, so a failed write is not
                    // taken as a cached result later. The outer catch then leaves result as
                    // xmlPath.
                    new File(replacedPath).delete();
                    throw t;
                }
                result = replacedPath;
            } else {
                // Nothing was renamed, so the marker makes later calls return the source path
                // without parsing.
                File marker = new File(noNeedMarker);
                if (!marker.exists()) {
                    marker.createNewFile();
                }
            }
        } catch (Throwable t) {
            // Any failure, parse errors included, is only printed, and the source path is
            // returned.
            t.printStackTrace();
        }

        // The maps are cleared, so the DOM elements they point to are not held after the call.
        // elementIndex and hasHourVar are reset at the start of the next call.
        autoReplaceCount = 0;
        firstVars.clear();
        pendingReplaces.clear();
        replaceTargets.clear();
        return result;
    }
}
