/*
 * Keeps comments per document in XML files under the comments directory, each named after the
 * document id. saveComment creates the file with XmlSerializer when it is absent, and otherwise
 * appends a "c" element through DOM and rewrites the file with a Transformer. getComments reads it
 * back, and getCommentList fetches a page from a server, overwrites the same local file with the
 * reply and parses it the same way. Each comment is a map of attribute names, lowercased on
 * reading, to values.
 */
package com.calbedor.service;

import android.util.Xml;

import com.calbedor.persistent.Comment;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.StringHelper;
import com.calbedor.util.XMLHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * 评论Service
 *
 */
public class CommentService {
    /**
     * Appended to the document id, so id 42 maps to "42_comments.xml".
     */
    public final String COMMENT_FILE_NAME_SUFFIX = "_comments.xml";

    public CommentService() {
    }

    /**
     * 保存评论
     *
     * @param _docId
     * @param _comment
     */
    public void saveComment(int _docId, Comment _comment) {
        // Whether the file exists decides between creating a new document and appending to the
        // parsed one.
        String sFilePath = getFilePath(_docId);

        if (!FileHelper.fileExists(sFilePath)) {
            writeComment(_comment, sFilePath);
        } else {
            addComment(_comment, sFilePath);
        }
    }

    public List getComments(int _docId) {
        List commentsList = new ArrayList();
        String sFilePath = getFilePath(_docId);
        
        if (FileHelper.fileExists(sFilePath)) {
            // A file that fails to parse yields a null root and thus an empty list.
            Element root = getRootElement(sFilePath);
            if (root == null) {
                return commentsList;
            }
            NodeList docNodes = root.getChildNodes();
            for (int i = 0; i < docNodes.getLength(); i++) {
                Node docNode = docNodes.item(i);

                if (!XMLHelper.validate(docNode)) {
                    continue;
                }

                // Every valid child of the root becomes one comment, whatever its tag name.
                commentsList.add(transComment(docNode));
            }
        }

        return commentsList;
    }
    
    /** 
     * 
    * @Description: 获取新闻评论列表 
    * @param newsId
    * @param pageIndex
    * @param pageSize
    * @param data
    * @param url
    * @return List 
     */
    public List getCommentList(int newsId, int pageIndex, int pageSize, String data, String url){
        List comments = new ArrayList();
        
        Map<String,String> params = new HashMap<String,String>();
        params.put("newsid", Integer.toString(newsId));
        params.put("data", data);
        params.put("page", Integer.toString(pageIndex));
        params.put("PageSize", Integer.toString(pageSize));
        params.put("FromMobile", "1");
        params.put("action", "view");
        params.put("referer", "");
        
        try {
            // The helper is called with "GET" as its third argument and returns the response body
            // as a string.
            String sResult = HttpClient.post(url, params, "GET");
            if (!StringHelper.isEmpty(sResult)) {
                String filepath = getFilePath(newsId);
                // The server reply replaces anything saved locally for that id, including comments
                // from saveComment, and is parsed back from the file rather than from the string.
                FileHelper.writeFile(filepath, sResult, "GBK");

                Element root = getRootElement(filepath);
                if(root!=null){
                    NodeList docNodes = root.getChildNodes();
                    for (int i = 0; i < docNodes.getLength(); i++) {
                        Node docNode = docNodes.item(i);

                        if (!XMLHelper.validate(docNode)) {
                            continue;
                        }

                        comments.add(transComment(docNode));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return comments;
        
    }

    /**
     * If parsing fails, the file is rewritten from scratch holding only this comment, so its
     * earlier contents are lost.
     */
    private void addComment(Comment _comment, String _filePath) {
        DocumentBuilderFactory oBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder oBuilder;
        Element root = null;
        Document doc = null;
        try {
            oBuilder = oBuilderFactory.newDocumentBuilder();
            doc = oBuilder.parse(new File(_filePath));
            root = doc.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
            writeComment(_comment, _filePath);
            return;
        }

        Element commentEl = doc.createElement("c");

        Map params = _comment.getParams();
        Iterator iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = (String) params.get(key);
            commentEl.setAttribute(key, value);
        }
        // Appends to whatever the root element is; files from writeComment use "cs".
        root.appendChild(commentEl);
        writeXML(doc, _filePath);
    }

    /**
     * Builds <cs><c .../></cs> in memory and writes it in one call, overwriting any existing file;
     * on error the stack trace is printed and nothing is written.
     */
    private void writeComment(Comment _comment, String _filePath) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "cs");
            serializer.startTag("", "c");
            Map params = _comment.getParams();
            Iterator iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = (String) params.get(key);
                serializer.attribute("", key, value);
            }
            serializer.endTag("", "c");
            serializer.endTag("", "cs");
            serializer.endDocument();
            FileHelper.writeFile(_filePath, writer.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null on any parse or I/O failure, which the callers check for.
     */
    private Element getRootElement(String sFilePath){
        Element root = null;
        DocumentBuilderFactory oBuilderFactory = DocumentBuilderFactory
            .newInstance();
        DocumentBuilder oBuilder;
        try {
            oBuilder = oBuilderFactory.newDocumentBuilder();
            Document doc = oBuilder.parse(new File(sFilePath));
            root = doc.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    @SuppressWarnings("unchecked")
	private Comment transComment(Node _docNode) {
        NamedNodeMap attributeNodes = _docNode.getAttributes();
        Map oParamMap = new HashMap();

        for (int j = 0; j < attributeNodes.getLength(); j++) {
            Node attrNode = attributeNodes.item(j);
            String sNodeName = attrNode.getNodeName();
            String sNodeValue = attrNode.getNodeValue();
            oParamMap.put(sNodeName.toLowerCase(), sNodeValue);
        }

        Comment comment = new Comment();
        comment.setParams(oParamMap);

        return comment;
    }

    /**
     * Creates the comments directory on demand, so every path lookup may touch the filesystem.
     */
    private String getFilePath(int _docId) {
    	String rootPath = FilePathHelper.getCommentsPath();
        if (!FileHelper.fileExists(rootPath)) {
            FileHelper.makeDir(rootPath, true);
        }

        final String sFilePath = rootPath
                + File.separator + _docId + COMMENT_FILE_NAME_SUFFIX;
        return sFilePath;
    }

    /**
     * Writes indented output and closes the stream in finally even when the transform fails;
     * errors are only printed.
     */
    private static void writeXML(Document doc, String file)
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();

            t.setOutputProperty(OutputKeys.INDENT, "yes");
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                t.transform(new DOMSource(doc), new StreamResult(out));
            }
            finally
            {
                out.close();
            }
        }
        catch (TransformerException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
