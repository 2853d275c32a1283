package com.talvivex.solar2.engine.remote.dao;

import com.talvivex.solar2.engine.remote.Client;

import java.util.List;

/**
 * Persistence for remote clients, each looked up by its service id; deleteClient removes every
 * client whose id is in the array.
 */
public interface ClientDao {
    /**
     * 查询远程客户端信息
     * 
     * @return
     */
    List<Client> findAllClient();

    /**
     * 通过serviceId 查找client（服务Id）
     * 
     * @param serviceId
     * @return
     */
    Client findClientByServiceId(String serviceId);

    /**
     * 注册相关远程服务信息
     * 
     * @param client
     */
    void insertClient(Client client);

    /**
     * 更新client相关信息
     * 
     * @param client
     */
    void updateClient(Client client);

    /**
     * 删除client
     * 
     * @param ids
     */
    void deleteClient(String[] ids);
}
