/*
 * Holds one page of service results with its paging counters, mapped by Jackson with null or empty
 * fields left out on write. retrieveFirstServiceID and findByName read the results list to pick
 * out a single service.
 */
package io.miteno.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ServiceList implements Serializable {
    private int count;
    private int next;
    private int previous;
    private int page_size;
    private int num_pages;
    private List<ServiceDetails> results;

    /**
     * Returns "" when count is 0 or results is null or empty. For example, count 3 with two
     * results gives the first result's resource uuid, while count 3 with no results gives "".
     */
    public String retrieveFirstServiceID(){
        if (this.count==0 || (results==null || results.size()==0)){
            return "";
        }
        return results.get(0).getResource().getUuid();
    }

    /**
     * Returns the first service whose cluster, namespace and resource names all match exactly, or
     * null if none does. results must be non-null, and the && chain reads the namespace and
     * resource names only once the earlier names match.
     */
    public ServiceDetails findByName(String clusterName, String namespace, String name) {
        for (ServiceDetails serviceDetail : results) {
            if (serviceDetail.getCluster().getName().equals(clusterName)
                    && serviceDetail.getNamespace().getName().equals(namespace)
                    && serviceDetail.getResource().getName().equals(name)) {
                return serviceDetail;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Leaves out the results list.
        return "ServiceList{" +
                "count=" + count +
                ", next=" + next +
                ", previous=" + previous +
                ", page_size=" + page_size +
                ", num_pages=" + num_pages +
                '}';
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public int getPrevious() {
        return previous;
    }

    public void setPrevious(int previous) {
        this.previous = previous;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public int getNum_pages() {
        return num_pages;
    }

    public void setNum_pages(int num_pages) {
        this.num_pages = num_pages;
    }

    public List<ServiceDetails> getResults() {
        return results;
    }

    public void setResults(List<ServiceDetails> results) {
        this.results = results;
    }
}
