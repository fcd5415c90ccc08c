/*
 * Tree node describing one component: its id, type name, folder paths, style type, a preview-mode
 * flag, an attribute list of MethodBeans keyed by XML attribute name, and child ViewBeans.
 * Lookups, updates and removals scan the attribute list in order and act only on the first entry
 * whose attribute matches, leaving any later duplicates untouched. clone copies each attribute
 * into a new MethodBean and clones children recursively, so edits to the copy's lists do not reach
 * the original.
 */
package com.oplus.egview.parse;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ralneRia.util.TextBuilder;

/**
 * 实体类
 *
 */
public class ViewBean implements Cloneable {
    private int mStyleType = 0;
    private String mId;
    private String mViewType;
    private String mFolder;
    private String mCustomFolder;
    private boolean mIsIgnoreInPreviewMode = false;
    private List<MethodBean> mMethodBeanList;
    private List<ViewBean> mViewList;

    public ViewBean(String id, String viewType, String folder, String customFolder) {
        mId = id;
        mViewType = viewType;
        mFolder = folder;
        mCustomFolder = customFolder;
    }

    @Override
    public Object clone() {
        // super.clone makes a shallow field copy, and CloneNotSupportedException cannot occur
        // because the class implements Cloneable.
        ViewBean ViewBean = null;
        try {
            ViewBean = (ViewBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // 把mMethodBeanList深克隆
        if (this.mMethodBeanList == null) {
            ViewBean.setMethodBeanList(null);
        } else {
            // Each copy is a plain MethodBean that shares the original's value object. Because
            // getValue is called, a TypeMethodBean contributes its transformed value and the copy
            // loses its subclass.
            List<MethodBean> list = new ArrayList<>();
            for (MethodBean methodBean : mMethodBeanList) {
                MethodBean tempMethodBean = new MethodBean();
                tempMethodBean.setXmlAttribute(methodBean.getXmlAttribute());
                tempMethodBean.setXmlValue(methodBean.getXmlValue());
                tempMethodBean.setMethodName(methodBean.getMethodName());
                tempMethodBean.setValue(methodBean.getValue());
                list.add(tempMethodBean);
            }
            ViewBean.setMethodBeanList(list);
        }
        // 组件的深克隆
        if (this.mViewList == null) {
            ViewBean.setViewList(null);
        } else {
            List<ViewBean> list = new ArrayList<>();
            for (ViewBean viewBean : mViewList) {
                // Children are cloned recursively, so the whole subtree is copied.
                list.add((ViewBean) viewBean.clone());
            }
            ViewBean.setViewList(list);
        }
        return ViewBean;
    }

    public String getAttributeValue(String xmlAttribute) {
        String attributeValue = null;
        MethodBean methodBean = getMethodBean(xmlAttribute);
        if (methodBean != null) {
            // The stored xml value is expected to be a String, and the cast throws
            // ClassCastException for any other type, for example one set through updateMethod.
            attributeValue = (String) methodBean.getXmlValue();
        }
        return attributeValue;
    }

    /** 获取自定义组件存储路径 */
    public String getCustomFolder() {
        return mCustomFolder;
    }

    /** 获取组件文件夹路径 */
    public @NonNull String getFolder() {
        return (mFolder == null) ? "" : mFolder;
    }

    /** 获取组件id */
    public String getId() {
        return mId;
    }

    /**
     * Concatenates each element's toString with no separator, so a list of "A" and "B" gives "AB".
     * A value that is not a List gives an empty string, and a null element throws.
     */
    public String getListString(Object list) {
        if (list == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        if (list instanceof List) {
            for (int i = 0; i < ((List<?>) list).size(); i++) {
                stringBuffer.append(((List<?>) list).get(i).toString());
            }
        }
        return stringBuffer.toString();
    }

    /** 获取MethodBean */
    public MethodBean getMethodBean(String xmlAttribute) {
        MethodBean methodBean = null;
        if (mMethodBeanList == null) {
            return methodBean;
        }
        for (int i = 0; i < mMethodBeanList.size(); i++) {
            MethodBean item = mMethodBeanList.get(i);
            // Null entries are skipped and the first match wins. A null xmlAttribute throws once a
            // non-null entry is reached.
            if (item != null && xmlAttribute.equals(item.getXmlAttribute())) {
                methodBean = item;
                break;
            }
        }
        return methodBean;
    }

    /** 获取组件属性方法集合 */
    public List<MethodBean> getMethodBeanList() {
        return mMethodBeanList;
    }

    public int getStyleType() {
        return mStyleType;
    }

    /** 获取组件列表 */
    public List<ViewBean> getViewList() {
        return mViewList;
    }

    /** 获取组件类型 */
    public String getViewType() {
        return TextUtils.isEmpty(mViewType) ? "" : mViewType;
    }

    public boolean isIgnoreInPreviewMode() {
        return mIsIgnoreInPreviewMode;
    }

    public void removeFiled(String xmlAttribute) {
        // Unlike getMethodBean, this requires mMethodBeanList to be set and throws on a null list.
        // Only the first matching entry is removed.
        for (int i = 0; i < mMethodBeanList.size(); i++) {
            MethodBean value = mMethodBeanList.get(i);
            if (value != null && xmlAttribute.equals(value.getXmlAttribute())) {
                mMethodBeanList.remove(i);
                break;
            }
        }
    }

    /** 设置自定义组件存储路径 */
    public void setCustomFolder(String folder) {
        mCustomFolder = folder;
    }

    /** 设置组件文件夹路径 */
    public void setFolder(String folder) {
        mFolder = folder;
    }

    /** 设置组件id */
    public void setId(String id) {
        mId = id;
    }

    public void setIgnoreInPreviewMode(boolean value) {
        mIsIgnoreInPreviewMode = value;
    }

    /** 设置编辑预览样式的类型 */
    public void setStyleType(int type) {
        mStyleType = type;
    }

    /** 设置组件属性方法集合 */
    public void setMethodBeanList(List<MethodBean> methodBeanList) {
        mMethodBeanList = methodBeanList;
    }

    /** 设置组件列表 */
    public void setViewList(List<ViewBean> viewList) {
        mViewList = viewList;
    }

    /** 设置组件类型 */
    public void setViewType(String viewType) {
        mViewType = viewType;
    }

    /** 组装数据 */
    @NonNull @Override
    public String toString() {
        // Child ViewBeans are rendered through getListString, so their own toString runs
        // recursively.
        StringBuilder stringBuilder =
                TextBuilder.newBuilder("ViewBean{mId=")
                        .append(mId)
                        .append(", mViewType='")
                        .append(mViewType);
        stringBuilder.append('\'').append(", mFolder='").append(mFolder);
        stringBuilder
                .append('\'')
                .append(", mMethodBeanList=")
                .append(getListString(mMethodBeanList));
        stringBuilder.append(", mViewList=").append(getListString(mViewList)).append('}');
        return stringBuilder.toString();
    }

    /** 更新节点属性信息 */
    public void updateMethod(String xmlAttribute, Object xmlValue) {
        boolean isFind = false;
        // Only the xml value of the first match is replaced, and its method name and value are
        // kept. Like removeFiled, this needs a non-null list.
        for (int i = 0; i < mMethodBeanList.size(); i++) {
            MethodBean value = mMethodBeanList.get(i);
            if (value != null && xmlAttribute.equals(value.getXmlAttribute())) {
                value.setXmlValue(xmlValue);
                isFind = true;
                break;
            }
        }
        // A missing attribute is appended as a new bean carrying only the attribute and xml value,
        // with no method name or value.
        if (!isFind) {
            // 重新设置.更新xml
            MethodBean methodBean = new MethodBean();
            methodBean.setXmlAttribute(xmlAttribute);
            methodBean.setXmlValue(xmlValue);
            mMethodBeanList.add(methodBean);
        }
    }
}
