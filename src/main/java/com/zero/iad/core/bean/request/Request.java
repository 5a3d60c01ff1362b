/*
 * Groups app, device, impressions, privacy flags, a test flag and an empty ext block into one
 * request. After the answer arrives, the same object is passed to JsonUtil.parseResponse, which
 * searches imp to link each bid to its impression.
 */
package com.zero.iad.core.bean.request;

import java.util.List;

/**
 * The ad request body (OpenRTB style) that AdServerRequest posts as JSON.
 */
public class Request {
    private String id;
    private AppBean app;
    private DeviceBean device;
    /**
     * With exactly one impression, every bid is tied to it even when the bid's impid matches
     * nothing; with several, unmatched bids get no impression.
     */
    private List<ImpBean> imp;
    private RegsBean regs;
    /**
     * An int, so 0 until setTest is called.
     */
    private int test;
    private ExtBean ext;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AppBean getApp() {
        return app;
    }

    public void setApp(AppBean app) {
        this.app = app;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public List<ImpBean> getImp() {
        return imp;
    }

    public void setImp(List<ImpBean> imp) {
        this.imp = imp;
    }

    public RegsBean getRegs() {
        return regs;
    }

    public void setRegs(RegsBean regs) {
        this.regs = regs;
    }

    public int getTest() {
        return test;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public ExtBean getExt() {
        return ext;
    }

    public void setExt(ExtBean ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "Request{" +
                "id=" + id +
                ", app=" + app +
                ", device=" + device +
                ", imp=" + imp +
                ", regs=" + regs +
                ", test=" + test +
                ", ext=" + ext +
                '}';
    }
}
