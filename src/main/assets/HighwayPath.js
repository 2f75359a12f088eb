{
    "1": {
        "color": "#1565C0",
        "source": "19.07600,72.8777",
        "destination": "18.52040,73.8567",
        "wayPoints": [{"location": "18.75460,73.4062"}]
    },
    "2": {
        "color": "#2E7D32",
        "source": "19.07600,72.8777",
        "destination": "19.99750,73.7898",
        "wayPoints": [{"location": "19.69560,73.5626"}]
    },
    "3": {
        "color": "#C62828",
        "source": "12.97160,77.5946",
        "destination": "12.29580,76.6394",
        "wayPoints": [{"location": "12.52180,76.8951"}]
    }
}
