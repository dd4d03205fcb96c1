/*
 * Builds a performance-collection request message and prints its XML form, with two helpers that
 * drive remote task managers over RMI. The main method puts one TaskInstance into a map, wraps the
 * map in a PMRequest, and adds it to the message under the field "task". testFP looks up an FP
 * task service and adds a single configured FPTask. testRM looks up an RM task service and, for
 * each listed id, loads the stored task and sends it immediately.
 */
package test;

import ipnet.nhm.commandCenter.message.PMCollectReqMessage;
import ipnet.nhm.commandCenter.taskMgr.FPTaskMgrInf;
import ipnet.nhm.commandCenter.taskMgr.RMTaskMgrInf;
import ipnet.nhm.commandCenter.taskObject.FPTask;
import ipnet.nhm.commandCenter.taskObject.RMTask;
import ipnet.nhm.commandCenter.taskObject.TaskInstance;
import ipnet.nhm.commandCenter.taskRequst.PMRequest;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class test_2 {
    public static void main(String[] args){
        try{
            HashMap<String, TaskInstance> instanceMap = new HashMap<String, TaskInstance>();
            TaskInstance i = new TaskInstance();
            i.setInstance("1");
            i.setUuid("11111");
            // The map key "234" is separate from the instance value "1" and the uuid "11111" set
            // on the object.
            instanceMap.put("234",i);

            PMRequest inf = new PMRequest();
            inf.setInstanceMap(instanceMap);

            PMCollectReqMessage req = new PMCollectReqMessage();
            req.addField("task", inf);

            System.out.println(req.toXml());

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void testFP() throws NotBoundException, MalformedURLException, RemoteException {
        List<String> ids = new ArrayList<String>();
        String url = "rmi://203.0.113.46:21222/fpTaskService";
        // Naming.lookup returns a remote stub; its NotBoundException, MalformedURLException and
        // RemoteException propagate to the caller.
        FPTaskMgrInf taskMgr = (FPTaskMgrInf)Naming.lookup(url);

        FPTask task = new FPTask();
        task.setFrequency(120);
        task.setPacketCount(10);
        task.setPacketSize(100);
        task.setTimeOut(2000);
        task.setProbeUuid("192.168.1.251");
        task.setTargetIp("192.168.1.111");
        task.setTargetUuid("192.168.1.111");
        task.setTaskID("192.168.1.111");
        taskMgr.addTask(task);
    }

    private static void testRM() throws NotBoundException, MalformedURLException, RemoteException {
        List<String> ids = new ArrayList<String>();
        ids.add("2c90bf0c1793382f0117a02760a7048a");
        String url = "rmi://203.0.113.46:21222/rmTaskService";
        RMTaskMgrInf taskMgr = (RMTaskMgrInf)Naming.lookup(url);

        try {
            int all = ids.size();
            int count = 0;
            for(String id : ids){
                // The pre-increment makes the first line read "1:1" for one id, so each line shows
                // total then position.
                System.out.println(new Date() + "===" + all + ":" + ++count + ":" +  id);
                // The inner try prints a failure for one id and moves on, so later ids are still
                // sent.
                try{
                    RMTask rmt = taskMgr.loadTaskById(id);
                    taskMgr.sendTaskImmediately(rmt);
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        System.out.println();
    }
}
